/*
 * Base controller that tracks whether its view is on its way out and builds modal handling on that
 * flag. Presentation requests are forwarded up the chain of presented controllers, and requests
 * are dropped while the view is disappearing. dissmissPresentedModal removes presented controllers
 * one at a time, in a way that depends on their type. Every key press also reapplies the screen
 * brightness.
 */
package jp.co.fendavex.tankenmarusmart.view.base;

import appfront.event.KeyEvent;
import appfront.ui.ViewController;
import appfront.ui.ViewTransition;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.dialog.ChangeNetworkDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.SettingsPageBase;

public class BaseViewController extends ViewController
{
    /**
     * False initially and after each viewWillAppear; true from viewWillDisappear onwards.
     * Subclasses read it through isViewDisappear().
     */
    boolean isViewDisappear = false;

    @Override
    protected void viewWillAppear(boolean animated)
    {
        super.viewWillAppear(animated);
        LOG.d("viewWillAppear");

        isViewDisappear = false;
    }

    @Override
    protected void viewWillDisappear(boolean animated)
    {
        super.viewWillDisappear(animated);
        isViewDisappear = true;
        LOG.d("viewWillDisappear");
    }

    protected void dissmissPresentedModal()
    {
        // Each pass closes the controller currently presented and then recurses. The loop ends
        // when nothing is presented or when a ChangeNetworkDialog is on top; that dialog is left
        // showing. The recursion ends only if each branch really clears the presented controller.
        ViewController controller = getPresentedViewController();
        if (controller != null)
        {
            // 通信切断ダイアログは除外
            if (!(controller instanceof ChangeNetworkDialog))
            {
                if (controller instanceof Dialog)
                {
                    // A Dialog is asked to dismiss whatever it presents itself, with animation.
                    controller.dismissModalViewController(true);
                }
                else if (controller instanceof SettingsPageBase)
                {
                    ((SettingsPageBase)controller).popModal();
                    ((SettingsPageBase)controller).dismiss();
                }
                else
                {
                    dismissModalViewController(ViewTransition.NAVIGATION_POP);
                }
                // 再帰的に親に閉じるように指示
                dissmissPresentedModal();
            }
            else
            {
                return;
            }
        }
    }

    @Override
    public void presentModalViewController(
            ViewController modalViewController, boolean animated)
    {
        // If A presents B, a request made on A is handed to B, and onward if B is also a
        // BaseViewController, so the new modal lands on top of the stack. The disappearing check
        // applies only at the controller that actually presents.
        if (getPresentedViewController() != null)
        {
            getPresentedViewController().presentModalViewController(
                    modalViewController, animated);
        }
        else
        {
            // 非表示時は実行しない
            if (isViewDisappear)
            {
                return;
            }
            else
            {
                super.presentModalViewController(modalViewController, animated);
            }
        }
    }

    @Override
    public void presentModalViewController(
            ViewController modalViewController, ViewTransition transition)
    {
        // Same routing as the boolean overload, but with an explicit transition.
        if (getPresentedViewController() != null)
        {
            getPresentedViewController().presentModalViewController(
                    modalViewController, transition);
        }
        else
        {
            // 非表示時は実行しない
            if (isViewDisappear)
            {
                return;
            }
            else
            {
                super.presentModalViewController(modalViewController,
                        transition);
            }
        }
    }

    public boolean isViewDisappear()
    {
        return isViewDisappear;
    }

    @Override
    public void keyDown(KeyEvent event)
    {
        super.keyDown(event);
        // Brightness is reapplied after normal key handling on every key-down.
        BrightnessUtil.setBrightness();
    }
}
