package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/**
 * J4/J5: the owner question comes back after キャンセル in the key input, with one frame, and still answers; the
 * back key in the key input closes it and leaves the question alone; いいえ then connects as user.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerQuestionAgainTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void ownerQuestionShownAgainHasOneFrameAndBackClosesTheKeyInput() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        App.start(MainActivity.class, 7000);
        String question = STRING.KEY_INPUT_DIALOG_MESSAGE1.getString();
        String keyInput = STRING.PAIRINGKEY_INPUT_DIALOG_MESSAGE.getString();

        OwnerConnection.tap(STRING.DIALOG_BUTTON_YES.getString());
        OwnerConnection.await(keyInput, 3000);
        OwnerConnection.tap(STRING.DIALOG_BUTTON_CANCEL.getString());
        OwnerConnectTest.awaitGone(keyInput);
        OwnerConnection.await(question, 3000);
        assertEquals(App.dump(), 1, count(App.window(), STRING.KEY_INPUT_DIALOG_TITLE1.getString()));

        OwnerConnection.tap(STRING.DIALOG_BUTTON_YES.getString());
        OwnerConnection.await(keyInput, 3000);
        MainLoop.run(600);
        App.back();
        OwnerConnectTest.awaitGone(keyInput);
        assertEquals(App.dump(), 1, count(App.window(), question));

        OwnerConnection.tap(STRING.DIALOG_BUTTON_NO.getString());
        OwnerConnection.await(String.format(STRING.FF_CONNECTED_DIALOG_LINK_MESSAGE.getString(), unit.shipName), 5000);
    }

    /** How many visible views under view show exactly the text. */
    private static int count(View view, String text) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return 0;
        }
        int n = text.equals(App.text(view)) ? 1 : 0;
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            n += count(child, text);
        }
        return n;
    }
}
