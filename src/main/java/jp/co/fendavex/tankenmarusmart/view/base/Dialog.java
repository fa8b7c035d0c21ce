/*
 * Abstract modal dialog that draws a framed box with a title, a separator, subclass-supplied
 * content and a row of buttons. The constructor fixes the width from the view size. The first
 * viewWillAppear builds the frame top-down, accumulating a y offset, then sizes the frame to that
 * height and centres it in the window. Buttons must be added before that first appearance, because
 * the build runs only once. show and dismiss go through the parent controller, so they need a
 * non-null parent.
 */
package jp.co.fendavex.tankenmarusmart.view.base;

import appfront.event.KeyEvent;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.ImageView;
import appfront.ui.Label;
import appfront.ui.Screen;
import appfront.ui.View;
import appfront.ui.ViewController;

import java.util.ArrayList;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

abstract public class Dialog extends BaseViewController
{
    Label titleLabel;
    ArrayList<Button> buttons = new ArrayList<Button>();
    int dlgWidth;
    ViewController mParent;
    ImageView frameView;

    public Dialog(ViewController parent)
    {
        mParent = parent;
        calcWidth();
    }
    
    private void calcWidth()
    {
        // The width is the view width minus 40, capped at 320. A 360-wide view gives 320, and a
        // 300-wide view gives 260.
        dlgWidth = (int)getView().getSize().width() - 40;
        if (dlgWidth >= 320)
            dlgWidth = 320;
        
    }
    
    @Override
    public boolean canBecomeFirstResponder()
    {
        return true;
    }

    @Override
    public void keyUp(KeyEvent event)
    {
        // Taking first responder in viewWillAppear lets the dialog receive BROWSER_BACK here.
        // Subclasses can override onBackKey to change what back does.
        switch (event.getCode())
        {
        case BROWSER_BACK:
            onBackKey();
            break;
        default:
            super.keyUp(event);
            break;
        }
    }

    public void onBackKey()
    {
        dismissModalViewController(true);
    }

    @Override
    protected void viewDidDisappear(boolean animated)
    {
        super.viewDidDisappear(animated);
    }

    @Override
    protected void viewWillAppear(boolean animated)
    {
        super.viewWillAppear(animated);
        becomeFirstResponder();
        // Later appearances reuse the frame built the first time, so changes to the title, content
        // or buttons made after that are not picked up.
        if (frameView != null)
            return;
        frameView = new ImageView(
                Rect.create(20, 20, dlgWidth, 550),
                ResourceManager.IMAGE.DIALOG_BACKGROUND.getResizableImage());
        // 幅・高さ追従
        frameView.setAutoresizingMask(18);

        int y = 10;
        // ##### タイトルを作成
        titleLabel = new Label(Rect.create(10, y,
                dlgWidth, 50), getDialogTitle());
        titleLabel.setTextColor(UIConstants.FONT_COLOR_DIALOG_TITLE);
        titleLabel.setTextAlignment(TextAlignmentMode.LEFT);
        // 幅追従
        titleLabel .setAutoresizingMask(2);
        titleLabel.setFontSize(UIConstants.FONT_SIZE_LARGE);
        titleLabel.setUserInteractionEnabled(false);
        frameView.addSubview(titleLabel);

        y += 40;

        // ##### 区切り線を作成
        addSeparater(frameView, y, dlgWidth);

        y += 10;

        // ##### コンテントエリアを作成
        View contentInnerView = createContentView();
        View contentView = new View(Rect.create(10, y, dlgWidth - 10,
                contentInnerView.getSize().height()));
        contentView.addSubview(contentInnerView);
        frameView.addSubview(contentView);

        // Layout trace: title at 10, separator at 50, content from 60, buttons at 60+h, final
        // height 120+h. For example, content 200 high gives a frame of 320.
        y = (int)(y + contentInnerView.getSize().height());

        // ##### ボタンエリアを作成
        View buttonView = new View(Rect.create(10.0f, y,
                dlgWidth - 20, 50));
        int buttonCount = buttons.size();
        if (buttonCount > 0)
        {
            // The row is dlgWidth-20 wide, so with 320 and two buttons each button is 150 wide. x
            // is an int, so it advances by the truncated width plus one pixel (0, then 151).
            float buttonWidth = buttonView.getSize().width() / buttonCount;
            int x = 0;
            for (int i = 0; i < buttons.size(); i++)
            {
                Button button = buttons.get(i);
                button.setFrame(x, 0.0f, buttonWidth, 50.0f);
                x += 1 + buttonWidth;
                buttonView.addSubview(button);
            }
        }
        frameView.addSubview(buttonView);
        y += 60;
        
        frameView.setFrame(20, 20, dlgWidth, y);
        // The initial frame origin is replaced by centring the frame in the window.
        frameView.setCenter(getView().getWindow().getSize().width() / 2, getView().getWindow().getSize().height() / 2);

        // ##### 以上のビューを追加する。
        getView().addSubview(frameView);
    }

    protected void addSeparater(View base, int y, int width)
    {
        View line = new View(Rect.create(0.0f, y, width, 1.0f));
        line.setBackgroundColor(Color.OPAQUE_WHITE);
        // The minimum height is one physical pixel; on a screen with scale 2 that is 0.5.
        line.setMinimumSize(1.0f, 1.0f / Screen.getMainScreen().getScale());
        base.addSubview(line);
    }
    
    /**
     * Buttons accumulate and are never removed. The first appearance adds them to the button row.
     */
    public Button addButton(String title)
    {
        Button button = new Button(Rect.ZERO);
        button.setTitleForState(title, ControlState.NORMAL);
        setButtonBehavior(button);
        buttons.add(button);
        return button;
    }
    
    private void setButtonBehavior(Button button)
    {
        button.setBackgroundImageForState(
                ResourceManager.IMAGE.BUTTON_BACKGROUND_NORMAL.getResizableImage(),
                ControlState.NORMAL);
        button.setBackgroundImageForState(
                ResourceManager.IMAGE.BUTTON_BACKGROUND_PRESS.getResizableImage(),
                ControlState.HIGHLIGHTED);
        button.setBackgroundImageForState(
                ResourceManager.IMAGE.BUTTON_BACKGROUND_DISABLE.getResizableImage(),
                ControlState.DISABLED);
        button.setTitleColorForState(
                UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
    }
    
    /**
     * Same styling as the other overload, plus the target is invoked on POINTER_UP_INSIDE.
     */
    public Button addButton(String title, ControlTarget target)
    {
        Button button = new Button(Rect.ZERO);
        button.setTitleForState(title, ControlState.NORMAL);
        button.addTarget(target, ControlEvent.POINTER_UP_INSIDE);
        setButtonBehavior(button);
        buttons.add(button);
        return button;
    }
    
    public int getDlgWidth()
    {
        return dlgWidth;
    }

    abstract protected String getDialogTitle();

    /**
     * コンテントの内容を作成
     * @return
     *   作成された、コンテントビューの本体。
     */
    abstract protected View createContentView();
    
    public ViewController getParentViewController()
    {
        return mParent;
    }
    
    public void show()
    {
        // When the parent is a BaseViewController, this is forwarded to its topmost presented
        // controller, or dropped if the parent is disappearing.
        mParent.presentModalViewController(this, true);
    }

    public void dismiss()
    {
        mParent.dismissModalViewController(true);
    }
    
    public void move(float x, float y)
    {
        float currentX = getView().getCenter().x();
        float currentY = getView().getCenter().y();
        // Offsets the centre relative to its current position, with animation, for example x=0,
        // y=-50 moves the dialog up by 50.
        getView().setCenter(currentX + x, currentY + y).withAnimation();

    }
}
