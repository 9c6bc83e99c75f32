/*
 * Robolectric tests driving AdCronyLib through its six ad types against HttpStandIn, which answers
 * ad XML, image bytes or 404s strictly in the order they are queued. The test class is itself the
 * AdCronyListener, so every callback lands as a short string in events, and waitFor pumps the main
 * looper until the library's threads post back. Tests read package-private fields of the dialog
 * and ad view to check visibility, loaded bitmaps and click results. Besides show and click paths
 * they cover failure messages, frequency cookies, the img_cache files and landscape handling.
 */
package com.zenrazo.adcronylib;

import static com.zenrazo.spacemarble.HttpStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrazo.spacemarble.HttpStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCronyLibTest implements AdCronyListener {
    private static final String IMG = "http://img.example/ad.png";

    @Rule public HttpStandIn standIn = new HttpStandIn();

    /**
     * Callbacks in arrival order; tests that already hold events wait on events.size() to tell a
     * new answer from an old one.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is static and outlives a test, so it is reset here; the cache test sets it
        // false again just before it expects an expired ad's files to be deleted.
        AdCronyBitmapThread.m_bCheck_Delete = false;
    }

    private AdCronyLib newAd(int type) {
        // App id "APP" and slot "7" appear as app=APP&slot=7 in every ad request URL; the type 6
        // tests build on the application instead of the activity.
        AdCronyLib lib = new AdCronyLib(activity, "APP", "7", type);
        lib.setAdListener(this);
        return lib;
    }

    private void enqueueAd(String adid, String endDay) throws Exception {
        // Queues two answers in order: the ad XML, with FREQEXP 0 and a link, and then the image
        // bytes the library fetches from IMG.
        standIn.enqueueAd("ADID", adid, "ENDDAY", endDay, "IMG", IMG, "FREQEXP", "0", "LINK", "http://link.example/");
        standIn.enqueueImage();
    }

    private static void loaded(AdCronyDialog dialog, int shows) throws InterruptedException {
        // The thread counter rises once per Show, so waiting for it to equal shows keeps an
        // earlier load's done flag from satisfying the wait for the n-th Show.
        waitFor(() -> dialog.m_iBitmap_Thread_Index == shows && dialog.m_bLoad_Image_Done);
    }

    private String lastEvent() throws InterruptedException {
        // Returns as soon as any event exists, so once earlier events are present callers wait on
        // events.size() instead of relying on this wait.
        waitFor(() -> !events.isEmpty());
        return events.get(events.size() - 1);
    }

    @Test
    public void type1ShowsTheImageAndItsClickOpensTheLink() throws Exception {
        enqueueAd("A1", "29991231");
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_1);
        lib.Show();

        // The ad call comes first: app and slot in the query, and a cookie with only V=20141209
        // because no frequency record exists yet.
        RecordedRequest request = standIn.take();
        assertEquals("http://adserver.example/imp?app=APP&slot=7", HttpStandIn.url(request));
        assertEquals("V=20141209;", request.getHeader("Cookie"));
        AdCronyDialog dialog = lib.m_pAdCronyDialog;
        loaded(dialog, 1);
        // The image request comes second, after the ad answer has been parsed.
        assertEquals(IMG, HttpStandIn.url(standIn.take()));
        assertTrue(dialog.m_pDlg.isShowing());
        assertEquals(View.VISIBLE, dialog.m_pCloseButton.getVisibility());
        // 80 is the width of the X button image that enqueueImage serves, so the background is the
        // downloaded bitmap and not a fail image.
        assertEquals(80, ((BitmapDrawable) dialog.m_pImageButton.getBackground()).getBitmap().getWidth());

        // A click on the image opens LINK with ACTION_VIEW, then reports close and dismisses the
        // dialog.
        dialog.m_pImageButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://link.example/", opened.getDataString());
        assertEquals("close", lastEvent());
        assertFalse(dialog.m_pDlg.isShowing());
    }

    @Test
    public void type2PopupClosesWithItsCloseButton() throws Exception {
        enqueueAd("A2", "29991231");
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_2);
        lib.Show();
        AdCronyDialog dialog = lib.m_pAdCronyDialog;
        loaded(dialog, 1);
        assertEquals(View.VISIBLE, dialog.m_pCloseButton.getVisibility());
        assertTrue(dialog.m_pImageButton.getBackground() instanceof BitmapDrawable);

        dialog.m_pCloseButton.performClick();
        assertEquals("close", lastEvent());
        assertFalse(dialog.m_pDlg.isShowing());
    }

    @Test
    public void type3QuestionButtonsReachTheListenerAndAFailedAdKeepsTheQuestionBar() throws Exception {
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_3);
        // Texts are set before Show; the same lib and dialog object then serve all three Shows
        // below.
        lib.setDescriptionText("Quit?");
        lib.setButtonText("Yes", "No");
        enqueueAd("A3", "29991231");
        lib.Show();
        AdCronyDialog dialog = lib.m_pAdCronyDialog;
        loaded(dialog, 1);
        assertEquals("Quit?", dialog.m_pTextView.getText().toString());
        assertEquals(View.VISIBLE, dialog.m_pImageButton.getVisibility());
        dialog.m_pButton_Left.performClick();
        assertEquals("left", lastEvent());
        assertFalse(dialog.m_pDlg.isShowing());

        // No image is queued because this ADID and URL were cached by the first Show; the cache
        // test counts that no image request goes out.
        standIn.enqueueAd("ADID", "A3", "ENDDAY", "29991231", "IMG", IMG);
        lib.Show();
        loaded(dialog, 2);
        assertEquals("No", dialog.m_pButton_Right.getText().toString());
        dialog.m_pButton_Right.performClick();
        assertEquals("right", lastEvent());
        assertFalse(dialog.m_pDlg.isShowing());

        standIn.enqueueAd("MSG", "NoAd");
        lib.Show();
        // On NoAd the question dialog stays up with the image GONE, so the Yes/No bar still works
        // without an ad.
        waitFor(() -> events.contains("failed NoAd"));
        assertTrue(dialog.m_pDlg.isShowing());
        assertEquals(View.GONE, dialog.m_pImageButton.getVisibility());
    }

    @Test
    public void type4OverlaySendsThePhoneAndClosesWithItsButton() throws Exception {
        enqueueAd("A4", "29991231");
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_4);
        // Show_Phone adds the number as a phone parameter after app and slot.
        lib.Show_Phone("0101234");
        assertEquals("http://adserver.example/imp?app=APP&slot=7&phone=0101234", HttpStandIn.url(standIn.take()));

        AdCronyAdView view = lib.m_pAdCronyAdView;
        waitFor(() -> view.m_iBitmap_Thread_Index == 1 && view.m_bLoad_Image_Done);
        assertEquals(View.VISIBLE, view.m_pLayout.getVisibility());
        // The type 4 overlay is attached by the library to the activity's content view, unlike
        // type 5.
        assertEquals(activity.findViewById(android.R.id.content), view.m_pLayout.getParent());

        view.m_pCloseButton.performClick();
        assertEquals("close", lastEvent());
        assertEquals(View.GONE, view.m_pLayout.getVisibility());
    }

    @Test
    public void type5ViewIsPlacedByTheCallerShownAndHidden() throws Exception {
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_5);
        FrameLayout holder = new FrameLayout(activity);
        activity.setContentView(holder);
        // Type 5 hands out its layout for the caller to place before Show; Hide only sets it GONE.
        holder.addView(lib.GetLayout());
        enqueueAd("A5", "29991231");
        lib.Show();
        AdCronyAdView view = lib.m_pAdCronyAdView;
        waitFor(() -> view.m_iBitmap_Thread_Index == 1 && view.m_bLoad_Image_Done);
        assertEquals(View.VISIBLE, lib.GetLayout().getVisibility());
        assertTrue(view.m_pImageButton.getBackground() instanceof BitmapDrawable);

        lib.Hide();
        assertEquals(View.GONE, lib.GetLayout().getVisibility());
    }

    @Test
    public void type6HandsOverTheDataOrFailsWhenAValueIsMissing() throws Exception {
        // Built on the application, not an activity: type 6 shows nothing and only hands the data
        // to onRecv.
        AdCronyLib lib = new AdCronyLib(RuntimeEnvironment.getApplication(), "APP", "7", AdCronyLib.ADCRONY_TYPE_6);
        lib.setAdListener(this);
        // No ENDDAY and no image answer: type 6 makes no image request, and the recv event joins
        // IMG, LINK, ADDes1 and ADDes2 with spaces.
        standIn.enqueueAd("ADID", "A6", "IMG", IMG, "LINK", "http://link.example/", "ADDes1", "one", "ADDes2", "two");
        lib.Show();
        assertEquals("recv " + IMG + " http://link.example/ one two", lastEvent());

        // Without ADDes2 the library reports Etc instead of a partial recv; the size wait is
        // needed because lastEvent would return the earlier recv at once.
        standIn.enqueueAd("ADID", "A6", "IMG", IMG, "LINK", "http://link.example/", "ADDes1", "one");
        lib.Show();
        waitFor(() -> events.size() == 2);
        assertEquals("failed Etc", lastEvent());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_1);
        standIn.enqueueAd("MSG", "NoAd");
        lib.Show();
        assertEquals("failed NoAd", lastEvent());
        // NoAd fails before any dialog is built, so m_pDlg is still null.
        assertNull(lib.m_pAdCronyDialog.m_pDlg);

        standIn.enqueueAd("ADID", "A1", "ENDDAY", "29991231", "IMG", IMG);
        // A 404 for the image gives Bitmap Null Error, and with no fail image set the dialog is
        // not left showing.
        standIn.enqueueMissing();
        lib.Show();
        waitFor(() -> events.size() == 2);
        assertEquals("failed Bitmap Null Error", lastEvent());
        assertFalse(lib.m_pAdCronyDialog.m_pDlg.isShowing());

        // With the server shut down the ad request itself fails, which is reported as Etc.
        standIn.server.shutdown();
        lib.Show();
        waitFor(() -> events.size() == 3);
        assertEquals("failed Etc", lastEvent());
    }

    @Test
    public void failImageTakesThePlaceOfAnImageThatCannotBeLoaded() throws Exception {
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_2);
        // With a fail image set, an image that cannot load is replaced by this resource and the
        // dialog still shows, while the failure is still reported.
        lib.set_FailImage(R.drawable.app_icon);
        standIn.enqueueAd("ADID", "A2", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueMissing();
        lib.Show();
        assertEquals("failed Bitmap Null Error", lastEvent());

        AdCronyDialog dialog = lib.m_pAdCronyDialog;
        assertTrue(dialog.m_pDlg.isShowing());
        assertEquals(View.VISIBLE, dialog.m_pCloseButton.getVisibility());
        assertEquals(R.drawable.app_icon, shadowOf(dialog.m_pImageButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void adViewFailuresStayHiddenOrReportMissingData() throws Exception {
        AdCronyLib overlay = newAd(AdCronyLib.ADCRONY_TYPE_4);
        standIn.enqueueAd("ADID", "A4", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueMissing();
        overlay.Show();
        assertEquals("failed Bitmap Null Error", lastEvent());
        // The overlay stays GONE when its image fails.
        assertEquals(View.GONE, overlay.GetLayout().getVisibility());

        AdCronyLib banner = newAd(AdCronyLib.ADCRONY_TYPE_5);
        banner.set_FailImage(R.drawable.app_icon);
        // An answer without IMG gives Server Data Error even though a fail image is set.
        standIn.enqueueAd("ADID", "A5", "ENDDAY", "29991231");
        banner.Show();
        waitFor(() -> events.size() == 2);
        assertEquals("failed Server Data Error", lastEvent());
    }

    @Test
    public void frequencyRecordsTravelInTheCookieUntilTheyExpire() throws Exception {
        AdCronyLib lib = new AdCronyLib(RuntimeEnvironment.getApplication(), "APP", "7", AdCronyLib.ADCRONY_TYPE_6);
        lib.setAdListener(this);
        // Each Show sends the cookie built from the records saved so far: after the first K1
        // answer the cookie has f_K1=1, after the second f_K1=2, and OLD, whose ENDDAY 20000101
        // has passed, is never added.
        standIn.enqueueAd("ADID", "K1", "ENDDAY", "29991231", "FREQEXP", "1");
        standIn.enqueueAd("ADID", "K1", "ENDDAY", "29991231", "FREQEXP", "1");
        standIn.enqueueAd("ADID", "OLD", "ENDDAY", "20000101", "FREQEXP", "2");
        // A bare AD answers the fourth Show; the loop only needs one event per Show before the
        // next one.
        standIn.enqueue("<AD/>");
        String[] cookies = new String[4];
        for (int i = 0; i < 4; i++) {
            lib.Show();
            cookies[i] = standIn.take().getHeader("Cookie");
            // Copied into a final local because the lambda can only capture an effectively final
            // variable, not i.
            int answers = i + 1;
            waitFor(() -> events.size() == answers);
        }
        assertEquals("V=20141209;", cookies[0]);
        assertEquals("V=20141209; f_K1=1;", cookies[1]);
        assertEquals("V=20141209; f_K1=2;", cookies[2]);
        assertEquals("V=20141209; f_K1=2;", cookies[3]);
    }

    @Test
    public void imageCacheIsReusedForTheSameUrlAndDroppedAfterItsEndDay() throws Exception {
        File cache = new File(activity.getFilesDir(), "img_cache");
        AdCronyLib lib = newAd(AdCronyLib.ADCRONY_TYPE_2);
        enqueueAd("C1", "29991231");
        lib.Show();
        loaded(lib.m_pAdCronyDialog, 1);
        // The first load stores C1.dat and C1.img under img_cache in the files directory.
        assertTrue(new File(cache, "C1.dat").exists());
        assertTrue(new File(cache, "C1.img").exists());

        standIn.enqueueAd("ADID", "C1", "ENDDAY", "29991231", "IMG", IMG);
        lib.Show();
        loaded(lib.m_pAdCronyDialog, 2);
        // Three requests in all (ad, image, ad): the second Show took the image from the cache
        // because ADID and URL match.
        assertEquals(3, standIn.server.getRequestCount());

        AdCronyBitmapThread.m_bCheck_Delete = false;
        // C2's ENDDAY has passed: its image still loads and shows, then both its files are deleted
        // while C1's stay.
        enqueueAd("C2", "20000101");
        lib.Show();
        loaded(lib.m_pAdCronyDialog, 3);
        waitFor(() -> !new File(cache, "C2.dat").exists());
        assertFalse(new File(cache, "C2.img").exists());
        assertTrue(new File(cache, "C1.img").exists());
    }

    @Test
    public void configurationChangeClosesPopupsInLandscapeButKeepsTheQuestionBar() throws Exception {
        AdCronyLib popup = newAd(AdCronyLib.ADCRONY_TYPE_1);
        enqueueAd("A1", "29991231");
        popup.Show();
        loaded(popup.m_pAdCronyDialog, 1);
        AdCronyLib question = newAd(AdCronyLib.ADCRONY_TYPE_3);
        enqueueAd("A3", "29991231");
        question.Show();
        AdCronyDialog dialog = question.m_pAdCronyDialog;
        loaded(dialog, 1);
        // Kept to compare once the device returns to portrait.
        int portraitHeight = dialog.m_pLayout.getLayoutParams().height;

        // In landscape the type 1 popup closes, while the question dialog stays, hides its image
        // and shrinks to 95 dip.
        RuntimeEnvironment.setQualifiers("+land");
        popup.onConfigurationChanged();
        question.onConfigurationChanged();
        assertFalse(popup.m_pAdCronyDialog.m_pDlg.isShowing());
        assertTrue(dialog.m_pDlg.isShowing());
        assertEquals(View.GONE, dialog.m_pImageButton.getVisibility());
        assertEquals(dialog.GetDipSize(95), dialog.m_pLayout.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+port");
        question.onConfigurationChanged();
        assertEquals(View.VISIBLE, dialog.m_pImageButton.getVisibility());
        assertEquals(portraitHeight, dialog.m_pLayout.getLayoutParams().height);
    }

    @Override public void onFailed_AdCrony(AdCronyLib AdCrony, String szError) { events.add("failed " + szError); }
    @Override public void onClick_LeftButton_AdCrony(AdCronyLib AdCrony) { events.add("left"); }
    @Override public void onClick_RightButton_AdCrony(AdCronyLib AdCrony) { events.add("right"); }
    @Override public void onClose_AdCrony(AdCronyLib AdCrony) { events.add("close"); }
    @Override public void onRecv_AdCrony(AdCronyLib AdCrony, int iAdType, String szIMG_URL, String szLink_URL,
                                         String szADDes1, String szADDes2) {
        events.add("recv " + szIMG_URL + " " + szLink_URL + " " + szADDes1 + " " + szADDes2);
    }
}
