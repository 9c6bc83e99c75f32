/*
 * Robolectric test of UnityPlayerActivity's type 3 question ad as the game drives it: the game
 * sets the app id and texts through the activity's methods, and each listener event comes back as
 * a UnitySendMessage to AdCrony_Manager, read here from the "Unity" log tag.
 */
package com.zenrazo.spacemarble;

import static com.zenrazo.spacemarble.HttpStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Rule public HttpStandIn standIn = new HttpStandIn();

    /**
     * Messages to the game in the order they were logged.
     */
    private static List<String> messagesToGame() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    private static String lastMessageToGame() {
        List<String> messages = messagesToGame();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void questionPopupOpensWithTheGamesTextsAndItsEventsReachTheGame() throws Exception {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        // Before SetAppId is called, Show makes no request and opens no dialog.
        activity.Show_AdCrony_Type3();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, standIn.server.getRequestCount());

        activity.SetAppId("GAME", "3");
        activity.SetDescriptionText("Leave the game?");
        activity.SetButtonLeftText("Leave");
        activity.SetButtonRightText("Stay");
        standIn.enqueueAd("ADID", "U1", "ENDDAY", "29991231", "IMG", "http://img.example/u.png");
        standIn.enqueueImage();
        activity.Show_AdCrony_Type3();
        assertEquals("http://adserver.example/imp?app=GAME&slot=3", HttpStandIn.url(standIn.take()));

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's views are found by numeric id and position: the parent of id 1 is the
        // popup, and the test waits for its child 1 to turn INVISIBLE before checking the texts.
        ViewGroup popup = (ViewGroup) dialog.findViewById(1).getParent();
        waitFor(() -> popup.getChildAt(1).getVisibility() == View.INVISIBLE);
        TextView description = dialog.findViewById(2);
        // The button row is the second child of the description's parent, with left then right.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) description.getParent()).getChildAt(1);
        assertTrue(dialog.isShowing());
        assertEquals("Leave the game?", description.getText().toString());
        assertEquals("Leave", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Stay", ((TextView) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(0).performClick();
        assertEquals("UnitySendMessage AdCrony_Manager.onClick_LeftButton_AdCrony()", lastMessageToGame());
        buttons.getChildAt(1).performClick();
        assertEquals("UnitySendMessage AdCrony_Manager.onClick_RightButton_AdCrony()", lastMessageToGame());
        // Child 2 of the popup is the close button.
        popup.getChildAt(2).performClick();
        assertEquals("UnitySendMessage AdCrony_Manager.onClose_AdCrony()", lastMessageToGame());

        standIn.enqueueAd("MSG", "NoAd");
        activity.Show_AdCrony_Type3();
        // A fourth message is awaited because the failure comes back only after the looper runs.
        waitFor(() -> messagesToGame().size() == 4);
        assertEquals("UnitySendMessage AdCrony_Manager.onFailed_AdCrony()", lastMessageToGame());
    }
}
