/*
 * Stores a layer's state as its setters deliver it, keeps the layer tree as parent links plus a
 * doubly linked sibling list, and keeps animations as per-slot chains hung off capture objects.
 * Rendering walks the visible tree depth first: prepare builds or reuses translate, transform,
 * frame, opacity, clip and scroll nodes, encodes background and contents into buffers, and records
 * each visited item. render then clears, commits and ends the sink, and only afterwards calls draw
 * on each recorded item in visit order. draw relies on the nodes and packed flags of the same
 * frame's prepare, so it must never run before prepare. Node objects from the previous frame are
 * passed back into the node factories for reuse.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.animation.TransitionSubtype;
import appfront.animation.TransitionType;
import appfront.event.EventType;
import appfront.graphics.ImageValue;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Gravity;
import appfront.layer.ScalingFilter;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.Filter;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Shadow;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.ColorMatrix;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.graphics.RefCountedObject;
import com.lanrotro.appfront.layer.AssetLoader;
import com.lanrotro.appfront.layer.InteractiveLayer;
import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerSurface2;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextFieldLayer;
import com.lanrotro.appfront.layer.TextLabelLayer;
import com.lanrotro.appfront.layer.TextMeasurer;
import com.lanrotro.appfront.layer.TouchListener;
import com.lanrotro.appfront.layer.WebLayerHost;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The display-list peer of a layer: keeps the layer's state as its peer setters deliver it and
 * renders its subtree into a {@link DisplayListSink}. setTintColor also carries the text color of
 * a text layer.
 */
public class DisplayItem2 extends BackingStoreOwner implements LayerProperties, TextLabelLayer, InteractiveLayer,
        TextFieldLayer, WebLayerHost, DisplayItemListener {

    /**
     * Keyframe slots, in the order of the slot methods.
     */
    private static final int SIZE = 0, POSITION = 1, ANCHOR = 2, ANCHOR_Z = 3, TRANSFORM = 4, PERSPECTIVE_ORIGIN = 5,
            OPACITY = 6, BACKGROUND = 7, TINT = 8, FILTER = 9, SCROLL = 10, SLOT_COUNT = 11;

    /**
     * Supplies the render context, captures and animation handles; once it is disposed, changed()
     * no longer marks or schedules anything.
     */
    @Nonnull private final DisplayListLayer owner;
    @Nonnull private final LayerType type;
    /**
     * Chooses the clear color in render: opaque black when set, transparent otherwise.
     */
    private final boolean opaqueRoot;
    /**
     * Receives the scroll-node callbacks; when null, transformPoint returns null for every index
     * and updateScrollPosition notifies nobody.
     */
    @Nullable private final TouchListener touchListener;
    /**
     * Receives editing results and input checks; when null, onTextInput accepts every edit.
     */
    @Nullable private final AssetLoader assetLoader;
    /**
     * Non-null only for TEXT and TEXT_INPUT layers; the text setters and setEditing use it without
     * a check, so they expect a text layer.
     */
    @Nullable private final TextLayerBase text;

    // Tree links: the parent, the first sublayer, siblings, and the mask set with attachAsMask.
    @Nullable private DisplayItem2 parent;
    /**
     * Head of the sublayer list; prepare and renderCached visit sublayers from here through
     * nextSibling, which sets their order.
     */
    @Nullable private DisplayItem2 firstChild;
    @Nullable private DisplayItem2 nextSibling;
    @Nullable private DisplayItem2 prevSibling;
    /**
     * Kept apart from the sibling list, so prepare never visits the mask as a sublayer.
     */
    @Nullable private DisplayItem2 mask;

    @Nullable private String name;
    @Nonnull private Size size = Size.ZERO;
    @Nonnull private Position position = Position.ZERO;
    /**
     * In units of size: prepare and frameInRoot subtract size times anchor from position, so 0.5
     * puts the position at the center.
     */
    @Nonnull private Point anchorPoint = Point.create(0.5f, 0.5f);
    private float anchorPointZ;
    @Nonnull private Transform transform = Transform.IDENTITY;
    private float perspective = Float.POSITIVE_INFINITY;
    @Nonnull private Point perspectiveOrigin = Point.create(0.5f, 0.5f);
    private float opacity = 1f;
    private boolean hidden;
    private boolean masksToBounds;
    private boolean preserve3d;
    private boolean doubleSided = true;
    @Nonnull private Color backgroundColor = Color.TRANSPARENT;
    @Nonnull private Color tintColor = Color.TRANSPARENT;
    @Nonnull private Color clearColor = Color.TRANSPARENT;
    @Nonnull private Shadow shadow = Shadow.create(0, 0, 0, 0, 0, 0, 0);
    private float shadowOpacity;
    private float shadowRadius;
    @Nonnull private Filter filter = Filter.IDENTITY;
    @Nonnull private Gravity gravity = Gravity.RESIZE;
    @Nonnull private ScalingFilter scalingFilter = ScalingFilter.AUTO;
    @Nonnull private ContentsRenderingMode renderingMode = ContentsRenderingMode.ORIGINAL;
    /**
     * Unit coordinates of the contents; prepare turns it into edges, e.g. (0.25, 0, 0.5, 1)
     * becomes left 0.25, top 0, right 0.75, bottom 1.
     */
    @Nonnull private Rect contentsRect = Rect.UNIT;
    @Nonnull private Rect contentsCenter = Rect.UNIT;
    /**
     * Referenced with onStart when set and released with onStop in releaseBackingStores; prepare
     * draws it only while it has a clip region.
     */
    @Nullable private RefCountedObject contents;
    /**
     * Placed over the layer's frame on each prepare of a visible layer.
     */
    @Nullable private LayerSurface2 surface;
    @Nullable private TransitionType transition;

    // Scroll state.
    @Nonnull private Size contentSize = Size.ZERO;
    /**
     * Offset of a scroll layer's contents: passed to the scroll node and subtracted from every
     * descendant in frameInRoot.
     */
    @Nonnull private Point scrollOrigin = Point.ZERO;
    private boolean dragInProgress, decelerationPending, scrollAnimating, decelerating;
    /**
     * Created only for SCROLL layers; receives events and generation stamps while active.
     */
    @Nullable private DisplayListNode scrollNode;

    // Text input state.
    @Nullable private Point editingTouchPoint;
    /**
     * Guards setEditing so a native field is created only on a change from not editing to editing.
     */
    private boolean editing;

    /**
     * Per slot, the capture whose target chain lists the slot's animations.
     */
    @Nonnull private final NativeDisplayList[] captures = new NativeDisplayList[SLOT_COUNT];

    // Nodes of the last frame, reused while nothing changed.
    @Nullable private DisplayItem node;
    /**
     * Nodes of the last frame, handed back as the last factory argument so unchanged nodes can be
     * reused.
     */
    @Nullable private DisplayItem translateNode, transformNode, frameNode, scrollItem;
    @Nullable private AnimatedFloat opacityNode;
    @Nullable private RenderState renderState;
    @Nonnull private final BufferData backgroundData = new BufferData();
    @Nonnull private final BufferData contentsData = new BufferData();
    /**
     * Null means nothing to draw; prepare resets both at its start and sets them only when it
     * encodes a background or contents.
     */
    @Nullable private Boolean backgroundPacked;
    @Nullable private Boolean contentsPacked;

    /**
     * A layer with no touch listener, autocorrect off and no asset loader.
     */
    public DisplayItem2(@Nonnull DisplayListLayer owner, @Nonnull LayerType type, boolean opaque) {
        this(owner, type, opaque, null, false, null);
    }

    public DisplayItem2(@Nonnull DisplayListLayer owner, @Nonnull LayerType type, boolean opaque,
                        @Nullable TouchListener touchListener, boolean autocorrect, @Nullable AssetLoader assetLoader) {
        this.owner = owner;
        this.type = type;
        this.opaqueRoot = opaque;
        this.touchListener = touchListener;
        this.assetLoader = assetLoader;
        // The host's snapshot holds the text state; autocorrect matters only at creation.
        this.text = type == LayerType.TEXT || type == LayerType.TEXT_INPUT
                ? owner.getRenderContext().getHost().createSnapshot(type, autocorrect) : null;
        if (type == LayerType.SCROLL) {
            // A scroll layer gets its own child node, which carries its scrolling for its whole
            // life.
            scrollNode = owner.createChildLayer(this);
        }
    }

    @Nonnull
    public DisplayListLayer getContext() {
        return owner;
    }

    /**
     * Every change marks the owning layer dirty and asks for a render pass.
     */
    private void changed() {
        // Each setter of a rendered property goes through here, so a layer of a disposed owner can
        // still be changed without scheduling work.
        if (!owner.isDisposed()) {
            owner.markDirty();
            DisplayListLayer2.scheduleRender();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rendering

    /**
     * Encodes one frame: the subtree's transform, opacity and clip nodes and its draws, then the
     * clear, an opaque pass and a blended pass, and hands the frame to the sink.
     */
    public void render(@Nonnull DisplayListSink sink, int width, int height, int generation) {
        sink.setRenderFlags(width, height, generation);
        // Filled by prepare in depth-first pre-order: a parent comes before its sublayers and
        // earlier siblings before later ones, which is the order of the draws below.
        java.util.ArrayList<DisplayItem2> drawn = new java.util.ArrayList<>();
        // The root starts with no parent node, no clip state and unit opacity.
        prepare(sink, null, null, AnimatedFloat.UNIT, generation, drawn);
        Color clear = opaqueRoot ? Color.OPAQUE_BLACK : Color.TRANSPARENT;
        // The clear covers the whole target, since no clip state is passed.
        sink.fillRect(clear.red(), clear.green(), clear.blue(), clear.alpha(), null);
        // Commit and end follow the encoding pass, and the draws follow them, using the packed
        // flags prepare recorded.
        sink.commit();
        sink.end();
        for (DisplayItem2 item : drawn) {
            item.draw(sink);
        }
        sink.reset();
    }

    /**
     * Nothing changed: the entries of the subtree are stamped with the new generation so that the
     * renderer keeps them.
     */
    public void renderCached(int generation) {
        // A hidden subtree is skipped whole: neither it nor its sublayers are stamped with this
        // generation.
        if (hidden) {
            return;
        }
        activateEntries(generation);
        for (DisplayItem2 c = firstChild; c != null; c = c.nextSibling) {
            c.renderCached(generation);
        }
    }

    /**
     * Stamps each animation handle and its capture for every slot whose chain is not empty, then
     * the scroll node; captures with empty chains are skipped.
     */
    private void activateEntries(int generation) {
        for (NativeDisplayList capture : captures) {
            if (capture != null && capture.getTarget() != null) {
                for (KeyframeAnimation a = capture.getTarget(); a != null; a = a.next) {
                    ((AnimationHandle) a.userData).activate(generation);
                }
                capture.activate(generation);
            }
        }
        if (scrollNode != null) {
            scrollNode.activate(generation);
        }
    }

    @Nullable
    private NativeDisplayList capture(int slot) {
        NativeDisplayList capture = captures[slot];
        // Only a capture with animations that is also active counts; null tells the node factories
        // the value is static.
        return capture != null && capture.getTarget() != null && capture.isActive() ? capture : null;
    }

    private void prepare(@Nonnull DisplayListSink sink, @Nullable DisplayItem parentNode, @Nullable RenderState parentState,
                         @Nonnull AnimatedFloat parentOpacity, int generation, @Nonnull List<DisplayItem2> drawn) {
        // Cleared first so that a layer whose background became transparent or whose contents went
        // away is not drawn with last frame's data.
        backgroundPacked = contentsPacked = null;
        if (hidden) {
            // A hidden layer takes its surface down (WebLayer2.show dismisses the web window).
            if (surface != null) surface.show();
            // Sublayers of a hidden layer are not visited, so none of them is recorded for
            // drawing.
            return;
        }
        if (surface != null) {
            // The platform surface (a web layer's window) is placed over the layer's frame and shown.
            Rect frame = frameInRoot();
            surface.setBounds(frame.x(), frame.y(), frame.width(), frame.height());
            surface.setImage(null);
        }
        // Entries are stamped before the nodes are built, so animated slots are active when
        // capture reads them.
        activateEntries(generation);
        // The chain starts at the parent's node: translation by position, then the optional
        // transform, then the frame.
        DisplayItem n = translateNode = DisplayItem.translate(parentNode, position.x(), position.y(), position.z(),
                capture(POSITION), false, translateNode);
        // A static identity transform adds no node, and the translate node leads straight to the
        // frame node.
        if (!transform.isIdentity() || capture(TRANSFORM) != null) {
            // Copies the transform row by row, its 1-based mIJ into m(I-1)(J-1); isAffine is
            // always false here.
            ColorMatrix m = ColorMatrix.obtain();
            m.m00 = transform.m11(); m.m01 = transform.m12(); m.m02 = transform.m13(); m.m03 = transform.m14();
            m.m10 = transform.m21(); m.m11 = transform.m22(); m.m12 = transform.m23(); m.m13 = transform.m24();
            m.m20 = transform.m31(); m.m21 = transform.m32(); m.m22 = transform.m33(); m.m23 = transform.m34();
            m.m30 = transform.m41(); m.m31 = transform.m42(); m.m32 = transform.m43(); m.m33 = transform.m44();
            m.isIdentity = transform.isIdentity();
            m.isAffine = false;
            n = transformNode = DisplayItem.unalignedColorMatrix(n, m, capture(TRANSFORM), 0f, null, false, transformNode);
        }
        // Applies the size and anchor point; this last node becomes the layer's node and the
        // parent node of its sublayers.
        n = frameNode = DisplayItem.frame(n, size.width(), size.height(), capture(SIZE), anchorPoint.x(), anchorPoint.y(),
                capture(ANCHOR), frameNode);
        node = n;
        // Combines this layer's opacity with the parent's, with any opacity animation.
        AnimatedFloat alpha = opacityNode = AnimatedFloat.create(parentOpacity, opacity, capture(OPACITY), opacityNode);
        // When create returns the shared UNIT value, no opacity filter is applied to the draws.
        AnimatedFloat mask = alpha == AnimatedFloat.UNIT ? null : alpha;
        RenderState state = parentState;
        // The clip is the layer's own bounds in its frame node; the state is passed down, so
        // sublayers are clipped by every masking ancestor.
        if (masksToBounds) {
            state = renderState = RenderState.create(parentState, 0, 0, size.width(), size.height(), n, n, null, null,
                    renderState);
        }
        sink.applyFilter(mask);
        sink.applyTransform(n);
        sink.applyState(state);
        // A fully transparent static background is not encoded at all, so the default layer draws
        // no background.
        if (backgroundColor.alpha() > 0 || capture(BACKGROUND) != null) {
            backgroundPacked = sink.drawGlyphs(backgroundData, 0, 0, size.width(), size.height(), 0, 0, state, n,
                    backgroundColor.red(), backgroundColor.green(), backgroundColor.blue(), backgroundColor.alpha(),
                    mask, 1f, null, null, null);
            sink.setHidden(backgroundData, backgroundPacked);
        }
        RefCountedObject source = contents;
        // Contents without a clip region are skipped, and contentsPacked stays null.
        if (source != null && source.getClipRegion() != null) {
            // The contents rect is passed as edges, left and top then right and bottom.
            contentsPacked = sink.drawTextLine(contentsData, 0, 0, size.width(), size.height(), 0, 0,
                    contentsRect.x(), contentsRect.y(), contentsRect.x() + contentsRect.width(),
                    contentsRect.y() + contentsRect.height(), gravity, source.getWidth(), source.getHeight(), state, n,
                    false, 1f, 1f, 1f, 1f, mask, 1f, null, null, null);
            sink.setMasked(contentsData, contentsPacked);
        }
        // Added after its own encoding and before its sublayers, which keeps the pre-order.
        drawn.add(this);
        DisplayItem childNode = n;
        // An active scroll node inserts a scroll item offset by scrollOrigin between this layer
        // and its sublayers; otherwise they hang off the frame node.
        if (type == LayerType.SCROLL && scrollNode != null && scrollNode.isActive()) {
            childNode = scrollItem = DisplayItem.scroll(n, scrollNode, scrollOrigin.x(), scrollOrigin.y(), null, scrollItem);
        }
        for (DisplayItem2 c = firstChild; c != null; c = c.nextSibling) {
            c.prepare(sink, childNode, state, alpha, generation, drawn);
        }
    }

    /**
     * The layer's frame in the root layer's coordinates: positions less anchor offsets and scroll
     * origins up the tree (transforms are left out).
     */
    @Nonnull
    private Rect frameInRoot() {
        // Example: position (100, 50), size 40 by 20, anchor (0.5, 0.5) gives (80, 40); a parent
        // at (200, 100) sized 400 by 300 with anchor 0.5 and scroll origin (0, 30) adds 0 and
        // minus 80, giving (80, minus 40).
        float x = position.x() - size.width() * anchorPoint.x();
        float y = position.y() - size.height() * anchorPoint.y();
        for (DisplayItem2 p = parent; p != null; p = p.parent) {
            x += p.position.x() - p.size.width() * p.anchorPoint.x() - p.scrollOrigin.x();
            y += p.position.y() - p.size.height() * p.anchorPoint.y() - p.scrollOrigin.y();
        }
        return Rect.create(x, y, size);
    }

    /**
     * Uses node, opacityNode and the packed flags from this frame's prepare.
     */
    private void draw(@Nonnull DisplayListSink sink) {
        AnimatedFloat mask = opacityNode == AnimatedFloat.UNIT ? null : opacityNode;
        if (backgroundPacked != null) {
            sink.drawSublayer(backgroundData, node, null, mask, backgroundPacked);
        }
        if (contentsPacked != null) {
            sink.drawLayer(contentsData, contents, node, null, mask, false, true, contentsPacked, false);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tree

    private void unlink() {
        // A mask is detached by clearing the parent's mask slot; a sublayer is spliced out of the
        // sibling list, moving the head when it was first.
        DisplayItem2 p = parent;
        if (p != null) {
            if (p.mask == this) {
                p.mask = null;
            } else {
                if (prevSibling != null) prevSibling.nextSibling = nextSibling; else p.firstChild = nextSibling;
                if (nextSibling != null) nextSibling.prevSibling = prevSibling;
            }
            p.changed();
        }
        // Left fully detached, so link can place it anew.
        parent = prevSibling = nextSibling = null;
    }

    /**
     * Placement depends only on previous: after it when given, otherwise at the head of the list.
     */
    private void link(@Nonnull DisplayItem2 p, @Nullable DisplayItem2 previous, @Nullable DisplayItem2 next) {
        parent = p;
        if (previous != null) {
            prevSibling = previous;
            nextSibling = previous.nextSibling;
        } else {
            // Sublayers are placed in order, so one with no previous sibling goes first; the next
            // one may not be placed yet.
            nextSibling = p.firstChild;
        }
        if (prevSibling != null) prevSibling.nextSibling = this; else p.firstChild = this;
        if (nextSibling != null) nextSibling.prevSibling = this;
        // The parent is marked so the new order is rendered.
        p.changed();
    }

    @Override
    public void insertSublayer(@Nullable LayerProperties parent, @Nullable LayerProperties previous,
                               @Nullable LayerProperties next) {
        // Unlinking first removes the layer from any old parent or mask slot; a null parent leaves
        // it detached.
        unlink();
        if (parent != null) {
            link((DisplayItem2) parent, (DisplayItem2) previous, (DisplayItem2) next);
        }
    }

    @Override
    public void updateSublayerPosition(@Nullable LayerProperties previous, @Nullable LayerProperties next) {
        DisplayItem2 p = parent;
        // Only a sublayer is moved; a mask or a detached layer is left as it is.
        if (p != null && p.mask != this) {
            unlink();
            link(p, (DisplayItem2) previous, (DisplayItem2) next);
        }
    }

    @Override
    public void attachAsMask(@Nullable LayerProperties parent) {
        unlink();
        if (parent != null) {
            // The mask is stored in the parent's mask slot and not in its sibling list.
            this.parent = (DisplayItem2) parent;
            this.parent.mask = this;
            this.parent.changed();
        }
    }

    /**
     * Commits the changes set since the last call.
     */
    @Override
    public void removeAnimations() {
        changed();
    }

    /**
     * Releases what the layer holds once it has been detached.
     */
    @Override
    public void update() {
        // Releases the contents and deactivates every capture and the scroll node; animations stay
        // in their chains.
        releaseBackingStores();
        for (NativeDisplayList capture : captures) {
            if (capture != null) {
                capture.deactivate();
            }
        }
        if (scrollNode != null) {
            scrollNode.deactivate();
        }
    }

    @Override
    void releaseBackingStores() {
        // Dropping the handle ends the life of the DisposableHandle issued for the old contents.
        refreshTask = null;
        if (contents != null) {
            contents.onStop();
            contents = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Animations

    private void addToSlot(int slot, @Nonnull KeyframeAnimation animation) {
        NativeDisplayList capture = captures[slot];
        if (capture == null) {
            // Captures are created lazily, one per slot, and then kept.
            capture = captures[slot] = owner.createCapture();
        }
        // The handle in userData is what activateEntries and removal later cast to
        // AnimationHandle.
        animation.userData = owner.createAnimation(animation);
        // The new animation goes to the front, so each chain lists the newest animation first.
        animation.next = capture.getTarget();
        capture.setTarget(animation);
        changed();
    }

    @Override
    public void removeAnimation(@Nonnull KeyframeAnimation animation) {
        // Removes only the first match across all slots; an animation not found changes nothing
        // and schedules no render.
        for (NativeDisplayList capture : captures) {
            if (capture == null) continue;
            KeyframeAnimation prev = null;
            for (KeyframeAnimation a = capture.getTarget(); a != null; prev = a, a = a.next) {
                if (a == animation) {
                    if (prev == null) capture.setTarget(a.next); else prev.next = a.next;
                    a.next = null;
                    ((AnimationHandle) a.userData).deactivate();
                    changed();
                    return;
                }
            }
        }
    }

    /**
     * Drops every animation of the layer.
     */
    @Override
    public void clear() {
        // Empties every chain but keeps the captures for later animations; it schedules a render
        // even when nothing was attached.
        for (NativeDisplayList capture : captures) {
            if (capture == null) continue;
            for (KeyframeAnimation a = capture.getTarget(); a != null; ) {
                KeyframeAnimation next = a.next;
                a.next = null;
                ((AnimationHandle) a.userData).deactivate();
                a = next;
            }
            capture.setTarget(null);
        }
        changed();
    }

    /**
     * Each animate method feeds the slot of the same name; all share addToSlot.
     */
    @Override public void animateSize(@Nonnull KeyframeAnimation a) { addToSlot(SIZE, a); }
    @Override public void animatePosition(@Nonnull KeyframeAnimation a) { addToSlot(POSITION, a); }
    @Override public void animateAnchorPoint(@Nonnull KeyframeAnimation a) { addToSlot(ANCHOR, a); }
    @Override public void animateAnchorPointZ(@Nonnull KeyframeAnimation a) { addToSlot(ANCHOR_Z, a); }
    @Override public void animateTransform(@Nonnull KeyframeAnimation a) { addToSlot(TRANSFORM, a); }
    @Override public void animatePerspectiveOrigin(@Nonnull KeyframeAnimation a) { addToSlot(PERSPECTIVE_ORIGIN, a); }
    @Override public void animateOpacity(@Nonnull KeyframeAnimation a) { addToSlot(OPACITY, a); }
    @Override public void animateBackgroundColor(@Nonnull KeyframeAnimation a) { addToSlot(BACKGROUND, a); }
    @Override public void animateTintColor(@Nonnull KeyframeAnimation a) { addToSlot(TINT, a); }
    @Override public void animateFilter(@Nonnull KeyframeAnimation a) { addToSlot(FILTER, a); }
    @Override public void applyScrollAnimation(KeyframeAnimation a) { addToSlot(SCROLL, a); }

    /**
     * Records the transition that the next animate call plays.
     */
    @Override
    public void setTransition(@Nonnull TransitionType transitionType) {
        // Only recorded; the next animate call overwrites it with its own transition type.
        this.transition = transitionType;
        changed();
    }

    @Override
    public void animate(double beginTime, double duration, boolean reversed, TransitionType transitionType,
                        TransitionSubtype transitionSubtype, float startProgress, float endProgress) {
        // Only the transition type is kept; timing, direction and progress are not stored here.
        this.transition = transitionType;
        changed();
    }

    // ---------------------------------------------------------------------------------------------
    // Properties

    @Override public void setName(@Nullable String name) { this.name = name; }
    /**
     * Setters store the value and go through changed() so the next frame picks it up.
     */
    @Override public void setSize(@Nonnull Size size) { this.size = size; changed(); }
    @Override public void setPosition(@Nonnull Position position) { this.position = position; changed(); }
    @Override public void setAnchorPoint(@Nonnull Point point) { this.anchorPoint = point; changed(); }
    @Override public void setAnchorPointZ(float anchorPointZ) { this.anchorPointZ = anchorPointZ; changed(); }
    @Override public void setTransform(@Nonnull Transform transform) { this.transform = transform; changed(); }
    @Override public void setPerspective(float perspective) { this.perspective = perspective; changed(); }
    @Override public void setPerspectiveOrigin(@Nonnull Point perspectiveOrigin) { this.perspectiveOrigin = perspectiveOrigin; changed(); }
    @Override public void setPreserve3d(boolean preserve3d) { this.preserve3d = preserve3d; changed(); }
    @Override public void setOpacity(float opacity) { this.opacity = opacity; changed(); }
    @Override public void setHidden(boolean hidden) { this.hidden = hidden; changed(); }
    @Override public void setMasksToBounds(boolean masksToBounds) { this.masksToBounds = masksToBounds; changed(); }
    @Override public void setDoubleSided(boolean doubleSided) { this.doubleSided = doubleSided; changed(); }
    @Override public void setShadowOpacity(float shadowOpacity) { this.shadowOpacity = shadowOpacity; changed(); }
    @Override public void setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; changed(); }
    @Override public void setClearColor(@Nonnull Color color) { this.clearColor = color; changed(); }
    @Override public void setBackgroundColor(@Nonnull Color backgroundColor) { this.backgroundColor = backgroundColor; changed(); }
    @Override public void setShadow(@Nonnull Shadow shadow) { this.shadow = shadow; changed(); }
    @Override public void setFilter(@Nonnull Filter filter) { this.filter = filter; changed(); }
    @Override public void setScalingFilter(@Nonnull ScalingFilter scalingFilter) { this.scalingFilter = scalingFilter; changed(); }
    @Override public void setGravity(@Nonnull Gravity gravity) { this.gravity = gravity; changed(); }
    @Override public void setContentsRenderingMode(@Nonnull ContentsRenderingMode mode) { this.renderingMode = mode; changed(); }
    @Override public void setContentsRect(@Nonnull Rect contentsRect) { this.contentsRect = contentsRect; changed(); }
    @Override public void setContentsCenter(@Nonnull Rect contentsCenter) { this.contentsCenter = contentsCenter; changed(); }
    /**
     * The surface is repositioned on the next prepare, or taken down while the layer is hidden.
     */
    @Override public void setSurface(@Nullable LayerSurface2 surface) { this.surface = surface; changed(); }

    /**
     * The tint color of a plain layer, the text color of a text layer.
     */
    @Override
    public void setTintColor(@Nonnull Color color) {
        // Also kept on the layer, so a non-text layer still records it.
        this.tintColor = color;
        if (text != null) {
            text.setTextColor(color);
        }
        changed();
    }

    /**
     * The contents' platform layer is referenced while set.
     */
    @Override
    public void setContents(@Nullable ImageValue imageValue) {
        // Only a platform layer adapted from the image counts; a null image clears the contents.
        RefCountedObject source = imageValue == null ? null : (RefCountedObject) imageValue.getAdapter(Layer2.class);
        // Setting the same source again keeps its reference and handle, and only schedules a
        // render.
        if (source != contents) {
            if (source != null) {
                // The new source is started before the old one is stopped, then a fresh handle
                // marks it live.
                source.onStart();
            }
            releaseBackingStores();
            contents = source;
            if (source != null) {
                refreshTask = new DisposableHandle(this);
            }
        }
        changed();
    }

    @Override
    public void setDelegate(@Nullable Player delegate) {
        // The host wraps the player in a sprite that becomes the contents; null clears them.
        setSourceObject(delegate == null ? null : owner.getRenderContext().getHost().createSprite(owner, delegate));
    }

    /**
     * Unlike setContents, replaces the contents without an identity check and issues no refresh
     * handle.
     */
    private void setSourceObject(@Nullable RefCountedObject source) {
        if (source != null) {
            source.onStart();
        }
        releaseBackingStores();
        contents = source;
        changed();
    }

    // ---------------------------------------------------------------------------------------------
    // Text

    @Override public void setString(String string) { text.setText(string); changed(); }
    /**
     * Every text setter delegates to the snapshot; those that change the rendered text schedule a
     * render.
     */
    @Override public void setText(String string) { text.setText(string); changed(); }
    @Override public void setFont(TextMeasurer textMeasurer) { text.setFont(textMeasurer); changed(); }
    @Override public void setTextMeasurer(TextMeasurer textMeasurer) { text.setFont(textMeasurer); changed(); }
    @Override public void setFontSize(float fontSize) { text.setFontSize(fontSize); changed(); }
    /**
     * The line height factor is passed to the snapshot as its input scale.
     */
    @Override public void setLineHeightFactor(float lineHeightFactor) { text.setInputScale(lineHeightFactor); changed(); }
    @Override public void setWrapped(boolean wrapped) { text.setWrapped(wrapped); changed(); }
    @Override public void setAlignmentMode(TextAlignmentMode mode) { text.setAlignmentMode(mode); changed(); }
    @Override public void setTruncationMode(TextTruncationMode mode) { text.setTruncationMode(mode); changed(); }
    /**
     * Keyboard and return key types schedule no render.
     */
    @Override public void setKeyboardType(KeyboardType keyboardType) { text.setKeyboardType(keyboardType); }
    @Override public void setReturnKeyType(ReturnKeyType returnKeyType) { text.setReturnKeyType(returnKeyType); }
    @Override public void setSecureTextEntry(boolean secure) { text.setSecure(secure); changed(); }
    /**
     * Read only by the next setEditing(true).
     */
    @Override public void setEditingTouchPoint(Point point) { this.editingTouchPoint = point; }

    /**
     * Editing shows the native text field over the layer; ending it hides the field.
     */
    @Override
    public void setEditing(boolean editing) {
        // Beginning creates, attaches and invalidates a new native field; ending calls
        // setVisibility on the attached view; any other call only updates the flag.
        DisplayListLayer2 host = owner.getRenderContext().getHost();
        if (editing && !this.editing) {
            // Text is laid out at the layer's width before the native field is built from it.
            text.layout(this, size.width());
            // The field's frame is the layer's frame in its parent's coordinates (position less
            // anchor offset), not in the root's.
            DisplayItem3 view = text.createNative(this, Rect.create(position.x() - size.width() * anchorPoint.x(),
                    position.y() - size.height() * anchorPoint.y(), size));
            host.attach(this, view, true);
            if (editingTouchPoint != null) {
                view.setPosition(editingTouchPoint);
            }
            view.invalidate();
        } else if (!editing && this.editing && host.getView(this) != null) {
            host.getView(this).setVisibility(true, true);
        }
        this.editing = editing;
    }

    @Override
    public void onStateChanged(DisplayItem3 item, boolean state) {
        if (assetLoader != null) assetLoader.setLoaded(state);
    }

    @Override
    public void onLayoutChanged(DisplayItem3 item, boolean submitted, boolean accepted, float scrollY) {
        // Cleared first so that a later setEditing(true) creates a new native field.
        editing = false;
        // The item keeps the edited text, which the model takes over below without pushing it back.
        setText(item.getName());
        if (assetLoader != null) assetLoader.finishEditing(item.getName(), submitted, accepted, scrollY);
    }

    @Override
    public boolean onTextInput(DisplayItem3 item, int start, int count, String string) {
        // Each edit is passed to the asset loader, which decides whether it is accepted.
        return assetLoader == null || assetLoader.matchAsset(start, count, string);
    }

    // ---------------------------------------------------------------------------------------------
    // Scrolling

    @Override
    public void dispatchEvent(int pointerId, EventType eventType, float x, float y, double timestamp, boolean last) {
        // Only a scroll layer with an active scroll node handles events; others ignore them.
        if (scrollNode != null && scrollNode.isActive()) {
            scrollNode.dispatchEvent(pointerId, eventType, x, y, timestamp, last);
        }
    }

    /**
     * Scroll state from the model is stored and rendered on the next frame.
     */
    @Override public void setSizeValue(Size size) { this.contentSize = size; changed(); }
    @Override public void setOriginPoint(Point point) { this.scrollOrigin = point; changed(); }
    /**
     * Returns the scroll origin, which updateScrollPosition keeps in step with the scroll node.
     */
    @Override public Point getSizePoint() { return scrollOrigin; }
    @Override public void setDragInProgress(boolean value) { this.dragInProgress = value; changed(); }
    @Override public void setDecelerationPending(boolean value) { this.decelerationPending = value; changed(); }
    @Override public void setScrollAnimating(boolean value) { this.scrollAnimating = value; changed(); }
    @Override public void setDecelerating(boolean value) { this.decelerating = value; changed(); }

    /**
     * The renderer moved the scroll node: its origin becomes the layer's scroll origin.
     */
    void updateScrollPosition() {
        if (scrollNode != null && scrollNode.isActive()) {
            // The node's width and height are read as the x and y of the new origin, and the
            // listener is told with onTouchBegan.
            scrollOrigin = Point.create(scrollNode.getWidth(), scrollNode.getHeight());
            if (touchListener != null) touchListener.onTouchBegan();
        }
    }

    /**
     * Scroll-node callbacks: 0 drag begins, 1 drag ends (x is non-zero when it decelerates), 2 the
     * deceleration target is asked for and may be retargeted, 3 deceleration begins, 4 it ends.
     */
    @Nullable
    Point transformPoint(int index, float x, float y, float scale, float scaleY, int time) {
        TouchListener l = touchListener;
        // Only case 2 can return a point, the listener's hit-test result; every other index
        // returns null.
        if (l == null) return null;
        switch (index) {
            case 0: l.onTouchMoved(); return null;
            case 1: l.onDragEnded(x != 0); return null;
            case 2: return l.hitTest(Point.create(x, y), Point.create(scale, scaleY));
            case 3: l.onTouchEnded(); return null;
            case 4: l.onTouchCancelled(); return null;
            default: return null;
        }
    }
}
