package com.zenrazo.adcronylib;

import static com.zenrazo.spacemarble.HttpStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.zenrazo.spacemarble.HttpStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String IMG = "http://img.example/sample.png";

    @Rule public HttpStandIn standIn = new HttpStandIn();

    /**
     * Built but not yet created; each test calls setup itself, and the second test also drives a
     * configuration change through it.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private static void toast(String text) throws InterruptedException {
        // MainActivity reports listener callbacks as toasts, so the latest toast text tells which
        // callback ran.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachButtonShowsItsAdType() throws Exception {
        MainActivity activity = controller.setup().get();

        standIn.enqueueAd("ADID", "S1", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueMissing();
        click(R.id.Button_type1);
        // The type 1 image gets a 404: the failure toast appears and the app_icon fail image is
        // shown in the still-open popup.
        toast("Failed_AdCrony Bitmap Null Error");
        AdCronyDialog full = activity.mAdCronyLib_Type1.m_pAdCronyDialog;
        assertTrue(full.m_pDlg.isShowing());
        assertEquals(R.drawable.app_icon, shadowOf(full.m_pImageButton.getBackground()).getCreatedFromResId());
        full.m_pCloseButton.performClick();
        toast("Close Clicked");

        standIn.enqueueAd("MSG", "NoAd");
        click(R.id.Button_type2);
        toast("Failed_AdCrony NoAd");

        standIn.enqueueAd("ADID", "S3", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueImage();
        click(R.id.Button_type3);
        AdCronyDialog question = activity.mAdCronyLib_Type3.m_pAdCronyDialog;
        waitFor(() -> question.m_bLoad_Image_Done);
        assertEquals("종료 하시겠습니까?", question.m_pTextView.getText().toString());
        question.m_pButton_Left.performClick();
        toast("LeftButton Clicked");
        question.m_pButton_Right.performClick();
        toast("RightButton Clicked");

        // Drains the five requests made so far: type 1 ad and image, type 2 ad, type 3 ad and
        // image.
        for (int i = 0; i < 5; i++) standIn.take();
        standIn.enqueueAd("ADID", "S4", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueImage();
        click(R.id.Button_type4);
        // Type 4 uses app YOUR_APP_ID, slot 6 and phone 12345678.
        assertEquals("http://adserver.example/imp?app=YOUR_APP_ID&slot=6&phone=12345678", HttpStandIn.url(standIn.take()));
        waitFor(() -> activity.mAdCronyLib_Type4.m_pAdCronyAdView.m_bLoad_Image_Done);
        assertEquals(View.VISIBLE, activity.mAdCronyLib_Type4.m_pAdCronyAdView.m_pLayout.getVisibility());

        standIn.enqueueAd("ADID", "S5", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueImage();
        click(R.id.Button_type5);
        ViewGroup holder = activity.findViewById(R.id.RelativeLayout_type5);
        assertSame(activity.mAdCronyLib_Type5.GetLayout(), holder.getChildAt(0));
        waitFor(() -> activity.mAdCronyLib_Type5.m_pAdCronyAdView.m_bLoad_Image_Done);
        assertEquals(View.VISIBLE, holder.getChildAt(0).getVisibility());

        // The type 6 answer has no ADID; its four values show in an alert, separated by blank
        // lines.
        standIn.enqueueAd("IMG", IMG, "LINK", "http://link.example/", "ADDes1", "one", "ADDes2", "two");
        click(R.id.Button_type6);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(IMG + "\n\nhttp://link.example/\n\none\n\ntwo", shadowOf(alert).getMessage().toString());
        // Skips the type 4 image and the type 5 ad and image, leaving the type 6 call with slot 12
        // and phone 87654321.
        for (int i = 0; i < 3; i++) standIn.take();
        assertEquals("http://adserver.example/imp?app=YOUR_APP_ID&slot=12&phone=87654321", HttpStandIn.url(standIn.take()));
    }

    @Test
    public void configurationChangeReachesTheAdsWithoutRecreatingTheScreen() throws Exception {
        MainActivity activity = controller.setup().get();
        standIn.enqueueAd("ADID", "S1", "ENDDAY", "29991231", "IMG", IMG);
        standIn.enqueueImage();
        click(R.id.Button_type1);
        AdCronyDialog full = activity.mAdCronyLib_Type1.m_pAdCronyDialog;
        waitFor(() -> full.m_bLoad_Image_Done);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // assertSame shows the activity was not recreated, yet the landscape change still reached
        // the type 1 ad and closed its popup.
        assertSame(activity, controller.get());
        assertFalse(full.m_pDlg.isShowing());
    }
}
