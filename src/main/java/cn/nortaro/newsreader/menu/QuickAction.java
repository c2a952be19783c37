/*
 * Popup menu of icon-and-title actions, shown above or below an anchor view with an arrow pointing
 * at it. addAction inflates a row into the tracks container and wires an ActionClickListener that
 * carries the row's index. showAnchored measures the content, picks the side with room, places the
 * arrow, chooses a window animation from where the anchor sits on screen, and shows the window.
 * setAnchor must be called before showAnchored, since showAnchored animates the stored anchor and
 * DismissListener animates it again on close.
 */
package cn.nortaro.newsreader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;

public class QuickAction extends BasePopup {

    // ////////////////////////////////////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////////////////////////////////////

    private int animStyle;
    /**
     * When true, showAnchored starts trackAnimation on the rows each time the popup appears.
     */
    private boolean animateTrack;
    /**
     * Container of the action rows; a row's child index equals the position it reports on click.
     */
    private ViewGroup tracks;
    private ImageView arrowUp, arrowDown;
    private LayoutInflater inflater;

    private Animation trackAnimation;
    private Animation showAnimation;
    /**
     * Package-visible because DismissListener plays it on the anchor when the window closes.
     */
    Animation dismissAnimation;

    /**
     * Package-visible so ActionClickListener can call it; while it is null, a click only dismisses
     * the popup.
     */
    ItemSelectedListener listener;
    /**
     * Number of rows added so far, used both as the insert index and as the position the new row
     * reports.
     */
    private int actionCount;
    /**
     * Animated on show and on dismiss; it can differ from the view passed to showAnchored, which
     * only supplies the screen position.
     */
    ImageView anchor;

    // ////////////////////////////////////////////////////////////////////////////////////
    // Animations
    // ////////////////////////////////////////////////////////////////////////////////////

    public static final int ANIM_AUTO = 4;

    // ////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////////////

    public QuickAction(final Context context) {
        super(context);

        dismissAnimation = loadRotateRight(context);
        showAnimation = loadRotateLeft(context);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The rows' animation is timed by a RailInterpolator built with this popup.
        this.trackAnimation = AnimationUtils.loadAnimation(context, R.anim.rail);
        trackAnimation.setInterpolator(new RailInterpolator(this));
        // Inflating here means tracks and both arrows exist before the first addAction call.
        inflateContent(R.layout.quickaction);

        // Defaults: automatic animation style, track animation on, and no actions yet.
        this.animStyle = ANIM_AUTO;
        this.animateTrack = true;
        this.actionCount = 0;
    }

    public static Animation loadRotateLeft(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_left);
    }

    public static Animation loadRotateRight(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_right);
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Popup implementation methods
    // ////////////////////////////////////////////////////////////////////////////////////

    public void inflateContent(int contentlayout) {
        // A later call replaces the content view and the tracks and arrow references with those of
        // the new layout.
        contentView = inflater.inflate(contentlayout, null);
        tracks = (ViewGroup) contentView.findViewById(R.id.tracks);
        arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

        setContentView(contentView);
    }

    public void setAnchor(ImageView anchor) {
        this.anchor = anchor;
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////////////////////////////////

    private void positionArrow(int resArrow, int centerX) {
        // Only the arrow with the given id is shown; the other is made INVISIBLE, so it still
        // keeps its space.
        ImageView shownArrow = resArrow == R.id.arrow_up ? arrowUp : arrowDown;
        ImageView hiddenArrow = resArrow == R.id.arrow_up ? arrowDown : arrowUp;

        // The width is read from arrowUp for either arrow, and it is nonzero only after
        // showAnchored has measured contentView.
        final int arrowWidth = arrowUp.getMeasuredWidth();
        shownArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) shownArrow
                .getLayoutParams();

        // Centers the arrow on centerX, then shifts it 50 pixels left. Example: centerX 300 with a
        // 40-pixel arrow gives leftMargin 300 - 20 - 50 = 230.
        param.leftMargin = centerX - arrowWidth / 2 - 50;

        hiddenArrow.setVisibility(View.INVISIBLE);
    }

    private void applyAnimationStyle(int displayWidth, int centerX, boolean onTop) {
        int arrowWidth = arrowUp.getMeasuredWidth();
        // left edge of the arrow
        int arrowPos = centerX - arrowWidth / 2;

        // Styles 1, 2 and 3 fix left, right and center; onTop picks the pop-up variant over the
        // pop-down one, and any other value apart from ANIM_AUTO sets no style.
        switch (this.animStyle) {
            case 1:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;
            case 2:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;
            case ANIM_AUTO:
                // ANIM_AUTO chooses by the arrow's left edge across quarters of the screen.
                // Example: a width of 1080 gives a quarter of 270, so an arrow at 200 gets left,
                // one at 600 gets center, and one at 810 or more gets right.
                if (arrowPos <= displayWidth / 4) {
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > displayWidth / 4 && arrowPos < displayWidth / 4 * 3) {
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else {
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
                }
                break;
        }
    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addAction(ActionItem action) {
        final String title = action.getTitle();
        final Drawable icon = action.getIcon();
        View container = inflater.inflate(R.layout.action_item, null);

        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);

        // A null icon or title collapses its view with GONE, so a row can be text-only or
        // icon-only.
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        // The listener captures actionCount before the increment, so the first action added
        // reports position 0.
        container.setOnClickListener(new ActionClickListener(this, actionCount));
        container.setFocusable(true);
        container.setClickable(true);
        // Inserting at actionCount keeps the rows in the order they were added.
        tracks.addView(container, actionCount);

        actionCount += 1;
    }

    public void setItemListener(ItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Set animation style
     *
     */
    public void setAnimationMode(int animStyle) {
        // Takes 1 for left, 2 for right, 3 for center or ANIM_AUTO; the value applies from the
        // next show, and applyAnimationStyle sets nothing for other values.
        this.animStyle = animStyle;
    }

    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     */
    public void showAnchored(View anchor) {

        // Animates the anchor field, not the parameter, so it throws if setAnchor was never
        // called.
        this.anchor.startAnimation(showAnimation);
        // A new DismissListener on each show, so the stored anchor rotates back when the window
        // closes.
        this.setOnDismissListener(new DismissListener(this));

        preShow();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1]
                        + anchor.getHeight());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Zero specs mean UNSPECIFIED on both axes, so the content reports its natural size, which
        // the arrow width in positionArrow also depends on.
        contentView.measure(0, 0);

        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();

        // The full display width in pixels, used both to center the popup and to split the screen
        // for ANIM_AUTO.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // automatically get X coord of popup (top left)
        int xPos = (screenWidth - rootWidth) / 2;
        // The popup is always centered horizontally; vertically it starts 30 pixels above the
        // anchor. Example: an anchor top of 800 and a content height of 300 give yPos 800 - 300 -
        // 30 = 470.
        int yPos = anchorRect.top - rootHeight - 30;

        boolean onTop = true;

        // if there is not enough space for popup on top, then show it on
        // bottom
        if (rootHeight > anchorRect.top) {
            // Taken when the content is taller than the space above the anchor's top; the popup
            // then sits 30 pixels below the anchor's bottom. Example: a top of 200 with a height
            // of 300 moves it below.
            yPos = anchorRect.bottom + 30;
            onTop = false;
        }

        // Above the anchor the downward arrow points at it; below it the upward arrow does.
        int arrow = (onTop ? R.id.arrow_down : R.id.arrow_up);

        // The arrow follows the anchor's center, even though the popup itself is centered on the
        // screen.
        positionArrow(arrow, anchorRect.centerX());

        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        // show on anchor view
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // track animation
        if (animateTrack) {
            // Replays on every show while animateTrack is true; this class never sets it false.
            tracks.startAnimation(trackAnimation);
        }
    }
}
