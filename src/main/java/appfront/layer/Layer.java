/*
 * Keeps a tree of layers in which every layer exists as a model object and a presentation copy,
 * and each visual attribute is a static property descriptor with its own storage and animator
 * metadata. Getters and setters go through these descriptors, while invalidations such as
 * setNeedsDisplay, setNeedsLayout and setLayoutManager set commitDirtyFlag and mark the executor's
 * AnimationContext dirty. A commit calls startTransitionAt and then commitSubtree on a model
 * layer. That pass lays out first, walks only dirty or not-yet-rendered subtrees, gives each
 * presentation a renderer peer (LayerProperties), pushes sublayer inserts and moves to it, caches
 * delegate drawing in an Image and starts a pending transition when the media time matches. The
 * same class resolves minimum, preferred and maximum sizes for layout managers, autoresizes
 * sublayers from a six-bit mask and converts coordinates between layers using position, size and
 * anchorPoint.
 */
package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.animation.BasicAnimationBuilder;
import appfront.animation.FloatBasicAnimationBuilder;
import appfront.animation.TimingFunction;
import appfront.animation.Transition;
import appfront.animation.TransitionBuilder;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.graphics.ImageValue;
import appfront.layout.LayoutComponent;
import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.math.Color;
import appfront.math.Filter;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Shadow;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.property.BooleanProperty;
import appfront.property.CollectionProperty;
import appfront.property.DefaultValue;
import appfront.property.Flag;
import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;
import appfront.property.PropertyAction;
import appfront.property.PropertyChange;
import appfront.property.RootObject;
import appfront.ui.Window;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.AnimationPropertyDelegate;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.PropertyBinder;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerSurface;
import com.lanrotro.appfront.layer.LayerSurface2;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.WindowFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 图层，分为模型与表现两部分
 * @see Layer#getModel()
 * @see Layer#getPresentation()
 */
public class Layer extends AnimationObject implements LayoutContainer {
    /**
     * Transition built with every builder default; one shared instance serves as the transition
     * action in the metadata of contents, opaque, hidden, masksToBounds and doubleSided.
     */
    static final Transition defaultTransition = new TransitionBuilder().build();
    /**
     * Shadow with every parameter zero, shared by all layers as the initial value of the shadow
     * field so the non-null assertion in getEffectiveMediaTime holds from construction.
     */
    private static final Shadow emptyShadow = Shadow.create(0, 0, 0, 0, 0, 0, 0);

    /**
     * 监视 图层提交 的状态
     */
    static Flag commitDirtyFlag = Flag.registerBubble("commitDirty");
    /**
     * Internal transition slot; its PeerResetMetadata refuses every animation and clears the
     * presentation's renderer peer when a plain animation is reported, so setting a transition
     * never animates the slot itself.
     */
    @Nonnull
    static final ObjectProperty<Layer,Transition> transitionProperty =
            Property.registerObject("$transition$",
                    Transition.class,
                    Layer.class,
                    new PeerResetMetadata(),
                    new TransitionStorage(),
                    null);
    /**
     * 图层的内容，默认为透明
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,ImageValue> contentsProperty =
            Property.registerObjectNonnull(
                    "contents",
                    ImageValue.class,
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(ImageValue.TRANSPARENT),
                            defaultTransition,
                            false
                    ),
                    new LayerImageStorage(),
                    new ImageAccessValidator()
            );
    /**
     * 内容在图层中的放置方式，默认为RESIZE
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Gravity> contentsGravityProperty =
            Property.registerObjectNonnull(
                    "contentsGravity",
                    Gravity.class,
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(Gravity.RESIZE),
                            null,
                            false
                    ),new GravityStorage(),null);
    /**
     * 圖層上繪製內容是否用不透明标志,默认为false
     */
    @Nonnull
    public static final BooleanProperty<Layer> opaqueProperty =
            Property.registerBoolean(
                    "opaque",Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(Boolean.FALSE),
                            defaultTransition,
                            false),
                    new RedrawFlagStorage());
    /**
     * 元素的大小
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Size> sizeProperty =
            Property.registerObjectNonnull(
                    "size",
                    Size.class,
                    Layer.class,
                    new LayerSizeAnimator(
                            new DefaultValue(Size.create(0, 0)),
                            new AnimationCapturer()
                    ),
                    new LayerSizeStorage(),
                    null);
    /**
     * 圖層相對於父圖層(superlayer)的位置
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Position> positionProperty =
            Property.registerObjectNonnull(
                        "position",
                        Position.class,
                        Layer.class,
                        new LayerPositionAnimator(
                            new DefaultValue(Position.create(0, 0, 0)),
                            new BasicAnimationBuilder<Position>(null).build()),
                    new LayerPositionStorage(),
                    null
            );
    /**
     * 圖層的錨點，默認爲(0.5,0.5)，與 position 一起決定圖層的位置.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Point> anchorPointProperty =
            Property.registerObjectNonnull(
                    "anchorPoint",
                    Point.class,
                    Layer.class,
                    new LayerAnchorPointAnimator(new DefaultValue(Point.create(0.5f, 0.5f)), new BasicAnimationBuilder<Point>(null).build()),
                    new LayerAnchorPointStorage(),
                    null
            );
    /**
     * 錨點座標的z位置 默認爲0.0
     */
    @Nonnull
    public static final FloatProperty<Layer> anchorPointZProperty =
            Property.registerFloat(
                    "anchorPointZ",
                    Layer.class,
                    new LayerAnchorPointZAnimator(
                            new DefaultValue(0.0f),
                            new FloatBasicAnimationBuilder(null).build()),
                    new  LayerAnchorPointZStorage(),
                    null);
    /**
     * 內容的縮放, 如果爲0，則使用窗口所在屏幕的縮放。默認爲0
     */
    @Nonnull
    public static final FloatProperty<Layer> contentsScaleProperty =
            Property.registerFloat(
                    "contentsScale",
                    Layer.class,
                    new LayerPropertyMetadata(new DefaultValue(0.0f), null, true),
                    new LayerContentsScaleStorage(),
                    null);
    /**
     * 圖層的變換，默認爲 Transform.IDENTITY
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Transform> transformProperty =
            Property.registerObjectNonnull(
                    "transform",
                    Transform.class,
                    Layer.class,
                    new LayerTransformAnimator(
                            new DefaultValue(Transform.IDENTITY),
                            new BasicAnimationBuilder<Transform>(null).build()),
                    new  LayerTransformStorage(),
                    null
            );
    /**
     * 透視距離，默認爲正無窮
     */
    @Nonnull
    public static final FloatProperty<Layer> perspectiveProperty =
            Property.registerFloat("perspective",
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(Float.POSITIVE_INFINITY),
                            null,
                            true
                    ),
                    new LayerPerspectiveStorage(),
                    null);
    /**
     * 透視的原點，默認爲{0.5, 0.5}
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Point> perspectiveOriginProperty =
            Property.registerObjectNonnull("perspectiveOrigin",
                    Point.class,
                    Layer.class,
                    new LayerPerspectiveOriginAnimator(
                            new DefaultValue(Point.create(0.5f, 0.5f)),
                            new BasicAnimationBuilder<Point>(null).build()
                    ),
                    new
                            LayerPerspectiveOriginStorage(),
                    null
            );
    /**
     * 是否保留3D效果,默認爲false
     */
    @Nonnull
    public static final BooleanProperty<Layer> preserve3dProperty =
            Property.registerBoolean("preserve3d",
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(Boolean.FALSE),
                            null,
                            true),
                    new LayerPreserve3dStorage());
    /**
     * 不透明度，默認爲1.0
     */
    @Nonnull
    public static final FloatProperty<Layer> opacityProperty =
            Property.registerFloat(
                    "opacity",
                    Layer.class,
                    new LayerOpacityAnimator(new DefaultValue(1.0f),
                            new FloatBasicAnimationBuilder(null).build()),
                    new LayerOpacityStorage(),
                    null);

    /**
     * 圖層是否被隱藏. 默認爲false
     */
    @Nonnull
    public static final BooleanProperty<Layer> hiddenProperty = Property.registerBoolean(
            "hidden",
            Layer.class,
            new LayerPropertyMetadata(
                    new DefaultValue(Boolean.FALSE),
                    defaultTransition,
                    false),
            new LayerHiddenStorage());
    /**
     * 子圖層是否被 bounds 剪裁。默認爲false.
     */
    @Nonnull
    public static final BooleanProperty<Layer> masksToBoundsProperty = Property.registerBoolean(
            "masksToBounds",
            Layer.class,
            new LayerPropertyMetadata(
                    new DefaultValue(Boolean.FALSE),
                    defaultTransition,
                    false),
            new LayerMasksToBoundsStorage());

    /**
     * 圖層背面是否可見
     * <p>默認爲true
     */
    @Nonnull
    public static final BooleanProperty<Layer> doubleSidedProperty = Property.registerBoolean(
            "doubleSided",
            Layer.class,
            new LayerPropertyMetadata(
                    new DefaultValue(Boolean.TRUE),
                    defaultTransition,
                    false),
            new LayerDoubleSidedStorage()
    );
    /**
     * 圖層的背景顏色,默认为transparent
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Color> backgroundColorProperty =
            Property.registerObjectNonnull(
                    "backgroundColor",
                    Color.class,
                    Layer.class,
                    new LayerBackgroundColorAnimator(
                            new DefaultValue(Color.TRANSPARENT),
                            new BasicAnimationBuilder<Color>(null).build()
                    ),
                    new LayerBackgroundColorStorage(),
                    null);
    /**
     * 內容的渲染方式，默認爲original
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,ContentsRenderingMode>
            contentsRenderingModeProperty =
            Property.registerObjectNonnull("contentsRenderingMode",
                    ContentsRenderingMode.class,
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(ContentsRenderingMode.ORIGINAL),
                            null,
                            false
                    ), new LayerContentsModeStorage()
                    ,null);
    /**
     * 內容的著色顏色
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Color> tintColorProperty =
            Property.registerObjectNonnull("tintColor",
                    Color.class,
                    Layer.class,
                    new LayerTintColorAnimator(new DefaultValue(WindowFactory.backgroundColor),
                            new BasicAnimationBuilder<Color>(null).build()),
                    new LayerTintColorStorage(),
                    null
            );
    /**
     * 圖層的濾鏡，默認爲 Filter.IDENTITY
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,Filter> filterProperty =
            Property.registerObjectNonnull("filter", Filter.class, Layer.class, new LayerFilterAnimator(new DefaultValue(Filter.IDENTITY), new BasicAnimationBuilder<Filter>(null).build()), new FilterStorage(), null);
    /**
     * 縮放時使用的過濾方式，默認爲AUTO
     */
    @Nonnull
    public static final ObjectPropertyNonnull<Layer,ScalingFilter> scalingFilterProperty =
            Property.registerObjectNonnull("scalingFilter", ScalingFilter.class, Layer.class, new LayerPropertyMetadata(new DefaultValue(ScalingFilter.AUTO), null, false), new ScalingFilterStorage(), null);
    /**
     * 子 圖層
     */
    @Nonnull
    public static final CollectionProperty<Layer,Layer> sublayersProperty =
            Property.registerContainmentCollection(
                    "sublayers", Layer.class, Layer.class, new LayerPropertyMetadata(null, null, false),
                    new LayerReferenceStorage()
                    ,null);

    /**
     * 尺寸變化時是否需要重繪，默認爲false
     */
    @Nonnull
    public static final BooleanProperty<Layer> needsDisplayOnBoundsChangeProperty =
            Property.registerBoolean("needsDisplayOnBoundsChange",
                    Layer.class,
                    new LayerPropertyMetadata(
                            new DefaultValue(Boolean.FALSE),
                            null,
                            true
                    ),
                    new EnabledStorage());
    /**
     * One shared instance for all layers, handed out by getAdapter when LayerContainer is
     * requested.
     */
    @Nonnull
    private static final LayerContainer layerFactory = new LayerBinder();
    /**
     * One shared instance for all layers, handed out by getAdapter when PropertyBinder is
     * requested.
     */
    @Nonnull
    private static final PropertyBinder presenter = new LayerChangeHandler();
    /**
     * Zero means no explicit scale: drawContents then takes the window screen's scale, or 1 when
     * the layer has no window.
     */
    float contentsScale;
    /**
     * Copied to the renderer peer in getEffectiveMediaTime; the property default is positive
     * infinity.
     */
    float perspective;
    /**
     * Z part of the anchor, copied to the peer alongside anchorPoint.
     */
    float anchorPointZ;
    /**
     * Shadow opacity and radius are copied to the renderer peer in getEffectiveMediaTime next to
     * the shadow value.
     */
    float shadowOpacity;
    float shadowRadius;
    //保存渲染樹的相關屬性值
    LayerProperties modelPeer;LayerProperties presentationPeer;@Nullable LayerSurface contentsHelper;LayerSurface2 peerHandle;
    /**
     * 第一個子圖層
     */
    @Nullable Layer firstSublayer;
    @Nullable LayerDelegate delegate;
    /**
     * Set on a presentation layer; add-pending makes the parent's commitSubtree insert its peer
     * into the render tree, update-pending makes it only reposition the peer between its siblings,
     * and both are cleared once handled.
     */
    boolean sublayerAddPending;boolean sublayerUpdatePending;
    /**
     * 布局動畫的參數
     */
    double animationDuration; double animationDelay;boolean animationRemovedOnCompletion;
    /**
     * Together with duration, delay and removedOnCompletion this forms the animation applied to
     * layout changes when animatingLayout and autoAnimateLayout are both true.
     */
    TimingFunction animationTimingFunction;
    /**
     * 委託繪製的圖片緩存
     */
    @Nullable Image cachedImage;
    /**
     * On the presentation, the contents last handed to the renderer peer; syncPresentedContents
     * compares against it by identity to skip resending the same value.
     */
    @Nullable ImageValue presentedContents;
    /**
     * Committed after all sublayers in both commit passes and attached to the parent's peer
     * through attachAsMask rather than inserted among sublayers.
     */
    Layer mask;
    /**
     * Size seen at the end of the last drawContents; if it differs from size while
     * needsDisplayOnBoundsChange is set, the whole layer counts as dirty.
     */
    @Nonnull Size previousSize=Size.ZERO;
    /**
     * Size at the last real layout; a mismatch with size triggers layoutSublayers again and the
     * value is the old size passed to resizeSublayersWithOldSize.
     */
    @Nonnull Size layoutSize =Size.ZERO;
    /**
     * transitionPending and pendingTransition are consumed by startTransitionAt, which resets the
     * renderer peer and records the start time; commitSubtree then reads pendingTransition to run
     * the animation.
     */
    boolean transitionPending;boolean needsDisplayOnBoundsChange; Transition pendingTransition;
    /**
     * Media time stamped by startTransitionAt; commitSubtree starts the pending transition only
     * when its own mediaTime argument equals this value.
     */
    int transitionStart = -1;
    /**
     * Read from the model in toString and when the presentation's peer receives its name, so
     * naming a presentation copy has no visible effect there.
     */
    String name;
    LayoutManager layoutManager;
    /**
     * Six bits, kept to 0..63 by setAutoresizingMask: 1, 2 and 4 make the left margin, width and
     * right margin flexible, 8, 16 and 32 do the same for top margin, height and bottom margin.
     */
    int autoresizingMask;
    /**
     * Layout is pending whenever the two differ; setNeedsLayout bumps layoutVersion only while
     * they are equal, and layoutSublayers copies layoutVersion into appliedLayoutVersion.
     */
    int appliedLayoutVersion;int layoutVersion;
    /**
     * 調整子圖層大小時是否帶動畫
     */
    boolean resizingSublayers;
    /**
     * 需要重繪的區域
     */
    int dirtyMinX=Integer.MAX_VALUE; int dirtyMinY=Integer.MAX_VALUE;
    /**
     * An empty dirty region is kept as min above max, as here; a full redraw uses the opposite
     * extremes, and drawContents treats the region as non-empty only when min is below max on both
     * axes.
     */
    int dirtyMaxX=Integer.MIN_VALUE; int dirtyMaxY=Integer.MIN_VALUE;
    ContentsRenderingMode contentsRenderingMode;
    /**
     * Contents set on the model; TRANSPARENT means none was given, which lets the delegate draw
     * into cachedImage instead.
     */
    ImageValue contentsValue;
    @Nonnull Size size = Size.ZERO;
    Gravity contentsGravity;
    /**
     * clearColor starts transparent and is copied to the peer; backgroundColor and tintColor hold
     * the model's current values for getEffectiveMediaTime.
     */
    Color clearColor=Color.TRANSPARENT; Color backgroundColor; Color tintColor;
    Filter filter; Transform transform;
    Point anchorPoint; Point perspectiveOrigin;
    /**
     * NORMAL enables contents drawing and the contents-related peer fields, PLAYER additionally
     * receives gravity, and SCROLL switches the preferred-size fallback to the scroll size.
     */
    LayerType layerType;//layer树中层的类型
    Position position; ScalingFilter scalingFilter; Shadow shadow=emptyShadow;
    /**
     * Caches used only on the model; a presentation recomputes frame and bounds from its animated
     * property values on every call.
     */
    Rect cachedFrame; Rect cachedBounds;
    /**
     * @see Layer#opaqueProperty
     */
    boolean opaque;
    /**
     * animatingLayout is reset to false at the end of every layoutSublayers that finds layout
     * pending.
     */
    boolean animatingLayout;boolean hidden;
    boolean preserve3d;boolean doubleSided;
    /**
     * 不透明度
     */
    float opacity;
    boolean masksToBounds;



    /**
     * Uses the no-argument superclass constructor and the NORMAL type, which enables contents
     * drawing in commitSubtree.
     */
    public Layer() {this.layerType=LayerType.NORMAL;}
    /**
     * Builds a copy tied to the given model layer; createPresentation uses it for the presentation
     * side.
     */
    protected Layer(@Nonnull Layer model) {
        super(model);
        this.layerType = LayerType.NORMAL;
    }

    /**
     * Package constructors let subclasses fix their own LayerType, with or without a model to
     * copy.
     */
    Layer(@Nonnull Layer model, @Nonnull LayerType type) {
        super(model);
        this.layerType = type;
    }

    Layer(@Nonnull LayerType type) {
        this.layerType = type;
    }
    /**
     * Every presentation copy made here has type NORMAL, whatever type its model has.
     */
    @Override
    @Nonnull
    protected Layer createPresentation() {return new Layer(this);}
    @Override
    @Nonnull
    public Layer getModel() {return (Layer)super.getModel();}
    @Override
    @Nonnull
    public Layer getPresentation() {return (Layer)super.getPresentation();}
    /**
     * Checked in order: PropertyBinder and LayerContainer give the shared static helpers, the two
     * layout interfaces give this layer itself, LayerSurface gives a lazily created helper kept
     * for later calls, and anything else goes to the superclass.
     */
    @Override @Nullable
    public <T> T getAdapter(@Nonnull Class<T> adapter){
       Object result = this;
        if(adapter==PropertyBinder.class)result=presenter;
        else if(adapter== LayerContainer.class)result=layerFactory;
        else{
            // Empty branch on purpose: result keeps its initial value this, so the layer answers
            // as its own layout component and container.
            if(adapter==LayoutComponent.class||adapter==LayoutContainer.class);
            else{
                if(adapter==LayerSurface.class){
                    // Created once per layer and stored, so every LayerSurface request returns the
                    // same helper with the same sublayer and image.
                    if(contentsHelper==null)
                    {contentsHelper=new Layer.ContentsSublayerHelper();}
                    result=contentsHelper;
                }else{
                    result =super.getAdapter(adapter);
                }
            }

        }
        return (T) result;
    }
    /**
     * Time comes from the root of the tree when that root is a layer, so every layer in one tree
     * reads one clock; otherwise the superclass supplies it.
     */
    @Override
    public double getMediaTime(){
        assert  checkAccess();
        RootObject parent=getRoot();return parent instanceof Layer?((Layer)parent).getMediaTime():super.getMediaTime();
    }
    @Override
    @Nullable
    public Window getWindow(){
        // Only a root that is a layer can report a window; a layer whose root is something else
        // gets null, and drawContents then uses scale 1.
        RootObject parent=getRoot();
        return parent instanceof Layer?((Layer)parent).getWindow():null;
    }
    /**
     * 图层的名称
     */
    @Override @Nullable
    public String getName(){return name;}
    /**
     * 设置图层的名称
     */
    public void setName(@Nullable String name){this.name=name;}

    @Override
    public String toString(){
        // Output looks like Layer[title]#model, or the superclass text with #presentation when the
        // model has no name.
        String name;
        if(getModel().name==null)name=super.toString();
        else name="Layer["+getModel().name+"]";
        return name+'#'+(isModel()?"model":"presentation");
    }
    /**
     * First commit pass, run on a model layer before commitSubtree with the same time; it must
     * come first because commitSubtree clears commitDirtyFlag, which this pass uses to decide on
     * recursion.
     */
    void startTransitionAt(int time){
        assert isModel();
        // Any outstanding layout is applied to the whole subtree before anything is handed to the
        // renderer.
        if(appliedLayoutVersion!=layoutVersion)layoutSublayersRecursively();
        //现在已经准备提交，包括提交之前的布局
        Layer presentation=getPresentation(this);
        assert presentation!=null;
        Layer child;
        // Children are visited only when this layer is flagged dirty or its presentation has never
        // been given a peer; clean, already committed subtrees are skipped.
        if(commitDirtyFlag.get(this)||presentation.presentationPeer==null){
            for(child=firstSublayer;child!=null;child=(Layer)child.getNextSibling())
            {
                child.startTransitionAt(time);
            }
            if(mask!=null)mask.startTransitionAt(time);
        }
        // A pending transition resets the presentation's peer and sets its transition type; if no
        // peer exists yet the transition is dropped without recording a start time.
        if(transitionPending){
            transitionPending=false;
            assert pendingTransition!=null;
            LayerProperties peer=presentation.presentationPeer;
            if(peer!=null){
                peer.clear();peer.setTransition(this.pendingTransition.getType());
                this.transitionStart=time;
            }
        }
    }
    /**
     * Second commit pass on a model layer: it commits children first, gives the presentation a
     * peer on its first commit, pushes sublayer order, draws contents and starts a transition
     * stamped with the same mediaTime.
     */
    void commitSubtree(int mediaTime){
        assert isModel();
        Layer presentation=getPresentation(this);
        assert presentation!=null;
        Layer child;
        // Same test as in startTransitionAt; it is captured before the flag is cleared below and
        // before the peer may be created, so both uses in this method agree.
        final boolean recursive=commitDirtyFlag.get(this)||presentation.presentationPeer==null;//当前节点状态 无变化时，是否递归判断子节点的情况
        if(recursive){
            // The flag is cleared before children run, so invalidations raised during their commit
            // mark this layer dirty again for the next commit.
            commitDirtyFlag.unset(this);
            for(child=firstSublayer;child!=null;child=(Layer)child.getNextSibling()){
                child.commitSubtree(mediaTime);
            }
            //最后提交蒙版
            if(mask!=null)mask.commitSubtree(mediaTime);
        }
        //把呈现值作为渲染值
        if (presentation.presentationPeer == null) {
            presentation.presentationPeer = presentation.modelPeer;
            presentation.getEffectiveMediaTime();
            presentation.sublayerAddPending = true;
            presentation.sublayerUpdatePending = false;
        }
        if (recursive) {
            LayerProperties peer = presentation.presentationPeer;
            //插入或移动子图层在渲染层级中的位置
            for (Layer prev = null, c = Layer.getPresentation(firstSublayer); c != null; prev = c, c = (Layer) c.getNextSibling()) {
                Layer next = (Layer) c.getNextSibling();
                if (c.sublayerAddPending) {
                    c.presentationPeer.insertSublayer(peer, (prev == null) ? null : prev.presentationPeer, (next == null) ? null : next.presentationPeer);
                    c.sublayerAddPending=c.sublayerUpdatePending=false;
                    // After an insert or move, animations on the child's peer are removed.
                    c.presentationPeer.removeAnimations();
                } else if (c.sublayerUpdatePending) {
                    c.presentationPeer.updateSublayerPosition((prev == null) ? null : prev.presentationPeer, (next == null) ? null : next.presentationPeer);
                    c.sublayerUpdatePending = false;
                    c.presentationPeer.removeAnimations();
                }
            }
            // A mask is attached only once, when add-pending; moves do not apply to it.
            if(mask!=null&&mask.sublayerAddPending){
                mask.presentationPeer.attachAsMask(peer);
                mask.sublayerAddPending = false;
                mask.sublayerUpdatePending = false;mask.presentationPeer.removeAnimations();
            }
        }
        // Only NORMAL layers run delegate drawing and contents syncing.
        if (this.layerType == LayerType.NORMAL) drawContents();
        //启动任何新动画的动画
        if (mediaTime == this.transitionStart) {
            assert presentation.presentationPeer != null;
            assert this.pendingTransition != null;
            Transition t = this.pendingTransition;
            presentation.presentationPeer.animate(t.getDelay(), t.getDuration() / t.getSpeed(), t.isRemovedOnCompletion(), t.getType(), t.getSubtype(), t.getStartProgress(), t.getEndProgress());
        }
    }
    /**
     * Peer taken from the node's secondary surface.
     */
    @Nonnull
    LayerProperties createPeerFrom(@Nonnull LayerNode node){return node.getSecondarySurface();}
    /**
     * Runs on a presentation layer and copies every current value into its presentationPeer, which
     * must not be null; contents-related values go only for NORMAL and gravity only for NORMAL or
     * PLAYER.
     */
    void getEffectiveMediaTime(){
        final LayerProperties peer=this.presentationPeer;
        // 将当前的全部属性值写入渲染属性
        peer.setName(getModel().name);
        if (this.layerType == LayerType.NORMAL) {
            //应用预期动画之前，将内容设置的更新
            if (this.presentedContents instanceof Image) ((Image) this.presentedContents).prefetch();
            // TRANSPARENT is sent as null, so the renderer gets no contents rather than a
            // transparent image.
            peer.setContents(this.presentedContents==ImageValue.TRANSPARENT?null:presentedContents);
            // Only image contents carry a sub-rectangle and centre rectangle; any other value uses
            // the unit rectangle for both.
            if (this.contentsValue instanceof Image) {
                peer.setContentsRect(((Image) this.contentsValue).getSubRect());
                peer.setContentsCenter(((Image) this.contentsValue).getCenterRect());
            } else {
                peer.setContentsRect(Rect.UNIT);
                peer.setContentsCenter(Rect.UNIT);
            }
            assert this.contentsRenderingMode!=null;
            peer.setContentsRenderingMode(this.contentsRenderingMode);
            assert this.tintColor!=null;
            peer.setTintColor(tintColor);
        }
        if(this.layerType==LayerType.NORMAL||this.layerType==LayerType.PLAYER){
            assert this.contentsGravity!=null;
            peer.setGravity(this.contentsGravity);
        }
        // From here on every layer type receives geometry, 3D, visibility, colour, shadow and
        // filter values.
        peer.setSize(this.size);
        //定位
        assert this.position!=null;peer.setPosition(this.position);
        assert this.anchorPoint!=null;peer.setAnchorPoint(anchorPoint);
        peer.setAnchorPointZ(anchorPointZ);
        assert this.transform!=null;
        peer.setTransform(this.transform);
        peer.setPerspective(this.perspective);
        assert this.perspectiveOrigin!=null;peer.setPerspectiveOrigin(this.perspectiveOrigin);
        peer.setPreserve3d(this.preserve3d);peer.setOpacity(this.opacity);
        peer.setHidden(this.hidden);
        peer.setMasksToBounds(this.masksToBounds);peer.setDoubleSided(this.doubleSided);
        peer.setShadowOpacity(this.shadowOpacity);peer.setShadowRadius(this.shadowRadius);
        assert this.clearColor!=null;
        peer.setClearColor(this.clearColor);
        assert this.backgroundColor!=null;
        peer.setBackgroundColor(this.backgroundColor);
        assert this.shadow!=null;peer.setShadow(this.shadow);
        assert this.filter!=null;peer.setFilter(this.filter);
        assert this.scalingFilter!=null;
        peer.setScalingFilter(this.scalingFilter);
    }
    //绘制时，图层绘制代码需要做的手动渲染的内容
    private void drawContents() {
        //尺寸变化时整个图层需要重绘
        if (this.needsDisplayOnBoundsChange && !this.previousSize.equals(this.size)) {
            // A size change with needsDisplayOnBoundsChange widens the dirty region to the full
            // integer range, so the test below passes and the whole layer is drawn.
            this.dirtyMinX = Integer.MIN_VALUE;
            this.dirtyMinY = Integer.MIN_VALUE;
            this.dirtyMaxX = Integer.MAX_VALUE;
            this.dirtyMaxY = Integer.MAX_VALUE;
        }
        // Nothing happens for an empty dirty region except recording previousSize at the end.
        if (this.dirtyMinX < this.dirtyMaxX && this.dirtyMinY < this.dirtyMaxY) {
            LayerDelegate delegate = this.delegate;
            if (delegate != null) {
                // displayLayer runs first; if contents are still TRANSPARENT and the delegate
                // wants to draw, the layer draws into a cached image, otherwise any cached image
                // is released.
                delegate.displayLayer(this);
                if (this.contentsValue == ImageValue.TRANSPARENT && delegate.wantsDrawLayer(this)) {
                    // Pixel size is the rounded layer size, so 100.4 by 49.6 gives a 100 by 50
                    // image.
                    int width = Math.round(this.size.width());
                    int height = Math.round(this.size.height());
                    float scale;
                    //使用显式值,否则,使用窗口所在的显示支持
                    if (this.contentsScale != 0.0F) scale = this.contentsScale;
                    else {
                        // With no explicit contentsScale, the scale is taken from the window's
                        // screen, or 1 without a window.
                        Window view = this.getWindow();
                        if (view != null) scale = view.getScreen().getScale();
                        else scale = 1.0F;
                    }
                    Image image = this.cachedImage;
                    // The cached image is reused only if width, height, pixel ratio and opacity
                    // all still match; any difference disposes it and allocates a new one.
                    if (image == null || image.getWidth() != width || image.getHeight() != height || image.getBackingStorePixelRatio() != scale || image.isOpaque() != this.opaque) {
                        this.disposeCachedImage();
                        image = this.cachedImage = new Image(width, height, scale, this.opaque);
                    }
                    //绘图
                    Context2D g2d = image.getContext2D();
                    g2d.save();
                    try {
                        // Dirty region clamped to the image; a full-range region on a 100 by 50
                        // layer clips to 0,0,100,50, while a region from 10,20 to 40,30 clips to
                        // 10,20,30,10.
                        int x = Math.max(0, this.dirtyMinX);
                        int y = Math.max(0, this.dirtyMinY);
                        int w = Math.min(width, this.dirtyMaxX) - x;
                        int h = Math.min(height, this.dirtyMaxY) - y;
                        g2d.beginPath();
                        g2d.rect((float) x, (float) y, (float) w, (float) h);
                        g2d.closePath();
                        g2d.clip();
                        delegate.drawLayer(this, g2d);
                    } catch (Throwable e) {g2d.restore();this.disposeCachedImage();throw e;}
                    g2d.restore();
                } else this.disposeCachedImage();
            } else this.disposeCachedImage();
                // 修改过的支持内容
            this.syncPresentedContents();
            // Dirty region reset to empty after drawing and contents syncing.
            this.dirtyMinX = Integer.MAX_VALUE;
            this.dirtyMinY = Integer.MAX_VALUE;
            this.dirtyMaxX = Integer.MIN_VALUE;
            this.dirtyMaxY = Integer.MIN_VALUE;
            }
            // Recorded even when nothing was drawn, so the bounds-change check only reacts to the
            // next size change.
            this.previousSize = this.size;
    }
    //如果有的话，清理图像
    void disposeCachedImage() {
        // Disposes and forgets the image; calling it again is a no-op.
        if (this.cachedImage != null) {
            this.cachedImage.dispose();
            this.cachedImage = null;
        }

    }

    /**
     * Called on the model: picks the delegate-drawn cache when contents are TRANSPARENT, or the
     * given contents otherwise, and hands the choice to the presentation's peer.
     */
    void syncPresentedContents() {
        Layer presentation = this.getPresentation();
        LayerProperties p = presentation.presentationPeer;
        ImageValue presentedContents;
        //使用绘制模型支持
        if (this.contentsValue == ImageValue.TRANSPARENT) presentedContents = this.cachedImage;
        else {
            //使用提供的内容，丢弃任何代理绘制的内容
            presentedContents = this.contentsValue;
            // Explicit contents win, so any delegate-drawn cache is disposed.
            this.disposeCachedImage();
        }
        // Without a peer yet only presentedContents is recorded; the first commit's full snapshot
        // sends it later.
        if (p != null) {
            // Contents are resent only when the chosen object differs by identity, while the
            // contents rectangles are rewritten every time.
            if (presentation.presentedContents != presentedContents) {
                if (presentedContents instanceof Image) ((Image) presentedContents).prefetch();
                //透明内容以空值传递
                p.setContents(presentedContents==ImageValue.TRANSPARENT?null:presentedContents);
            }
            if (this.contentsValue instanceof Image) {
                p.setContentsRect(((Image) this.contentsValue).getSubRect());
                p.setContentsCenter(((Image) this.contentsValue).getCenterRect());
            } else {
                p.setContentsRect(Rect.UNIT);
                p.setContentsCenter(Rect.UNIT);
            }
        }
        //记录渲染提供的内容
        presentation.presentedContents = presentedContents;
    }
    /**
     * Any change to the sublayer list of a model layer invalidates its layout.
     */
    @Override
    protected void propertyDidChange(@Nonnull Property property){
        super.propertyDidChange(property);
        if (property == sublayersProperty && this.isModel()) setNeedsLayout();
    }
    /**
     * The matching setter turns null into TRANSPARENT, so this getter does not return null for
     * contents.
     */
    @Nonnull
    public ImageValue getContents(){return contentsProperty.get(this);}
    /**
     * @see Layer#contentsProperty
     */
    @Nonnull
    public PropertyChange setContents(@Nullable ImageValue value){return contentsProperty.set(this,value==null?ImageValue.TRANSPARENT:value);}
    @Nonnull
    public Gravity getContentsGravity(){return contentsGravityProperty.get(this);}
    @Nonnull
    public PropertyChange setContentsGravity(@Nonnull Gravity value){return contentsGravityProperty.set(this,value);}
    public boolean isOpaque(){return opaqueProperty.get(this);}
    @Nonnull
    public PropertyChange setOpaque(boolean value){return opaqueProperty.set(this,value);}
    /**
     * On the model the bounds are cached from getBoundsOrigin and size; a presentation builds a
     * new rectangle from its animated size on each call.
     */
    @Nonnull
    public Rect getBounds(){
        if(this.cachedBounds==null){
            if(this.isPresentation())return Rect.create(getBoundsOrigin(),sizeProperty.get(this));
            this.cachedBounds=Rect.create(getBoundsOrigin(),this.size);
        }
        assert this.cachedBounds!=null;
        return cachedBounds;
    }

    /**
     * Frame origin is position minus size times anchorPoint: position 100,50 with size 40 by 20
     * and anchor 0.5,0.5 gives origin 80,40.
     */
    @Override
    @Nonnull
    public Rect getFrame(){
        if(this.cachedFrame==null){
            if(this.isPresentation()){
                Size size=sizeProperty.get(this);
                Point anchorPoint=anchorPointProperty.get(this);
                Position position=positionProperty.get(this);
                return Rect.create(Point.create(position.x()-size.width()*anchorPoint.x(), position.y()-anchorPoint.y()*size.height()), size);
            }
            this.cachedFrame=Rect.create(Point.create(this.position.x()-size.width()*anchorPoint.x(),this.position.y()-size.height()*anchorPoint.y()),this.size);
        }
        assert this.cachedFrame!=null;
        return this.cachedFrame;
    }
    /**
     * Inverse of getFrame: position becomes origin plus size times anchorPoint, z is kept, and the
     * position and size changes are combined into one.
     */
    @Override
    @Nonnull
    public PropertyChange setFrame(float x, float y, float width, float height) {
        assert this.checkMutable();
        Point anchorPoint = this.anchorPoint;
        return positionProperty.set(this, Position.create(anchorPoint.x() * width + x, anchorPoint.y() * height + y, this.position.z())).composite(sizeProperty.set(this, Size.create(width, height)));
    }

    /**
     * Same as the four-float form: frame 80,40,40,20 with anchor 0.5,0.5 sets position 100,50 and
     * size 40 by 20.
     */
    @Nonnull
    public PropertyChange setFrame(@Nonnull Rect value) {
        assert this.checkMutable();
        Point anchorPoint = this.anchorPoint;
        Size size = value.size();
        return positionProperty.set(this, Position.create(value.origin().x() + size.width() * anchorPoint.x(), anchorPoint.y() * size.height() + value.origin().y(), this.position.z())).composite(sizeProperty.set(this, size));
    }

    @Nonnull
    public Size getSize() {return sizeProperty.get(this);}
    @Nonnull
    public PropertyChange setSize(float width, float height) {return sizeProperty.set(this, Size.create(width, height));}
    @Nonnull
    public PropertyChange setSize(@Nonnull Size value) {return sizeProperty.set(this, value);}
    @Nonnull
    public Position getPosition() {return positionProperty.get(this);}
    /**
     * Builds the position from x and y alone, whereas setFrame carries the current z over.
     */
    @Nonnull
    public PropertyChange setPosition(float x, float y) { return positionProperty.set(this, Position.create(x, y)); }
    @Nonnull
    public PropertyChange setPosition(float x, float y, float z) { return positionProperty.set(this, Position.create(x, y, z)); }
    @Nonnull
    public PropertyChange setPosition(@Nonnull Position value){return positionProperty.set(this, value);}
    @Nonnull
    public Point getAnchorPoint(){return anchorPointProperty.get(this);}
    @Nonnull
    public PropertyChange setAnchorPoint(float x,float y){return anchorPointProperty.set(this,Point.create(x,y));}
    @Nonnull
    public PropertyChange setAnchorPoint(@Nonnull Point value){return anchorPointProperty.set(this,value);}
    /**
     * anchor z position. default is {@code 0.0f}
     * @return anchor z position.
     */

    public float getAnchorPointZ(){return anchorPointZProperty.get(this);}
    /**
     * anchor z position.
     */
    @Nonnull
    public PropertyChange setAnchorPointZ(float value){return anchorPointZProperty.set(this,value);}
    /**
     * contents scale. If {@code 0.0f}, the contents scale is inherited from the window context.
     * @return contents scale.
     */
    public float getContentsScale(){return contentsScaleProperty.get(this);}
    /**
     * 设置 contents scale. If {@code 0.0f}, the contents scale is inherited from the window context.
     */
    @Nonnull
    public PropertyChange setContentsScale(float value){return contentsScaleProperty.set(this,value);}
    /**
     * 元素变形
     * @return 变形信息
     */
    @Nonnull
    public Transform getTransform(){return transformProperty.get(this);}
    /**
     *变形元素
     * @param transform transform
     * @return property of layer.
     */
    @Nonnull
    public PropertyChange setTransform(@Nonnull Transform transform){return transformProperty.set(this,transform);}
    /**
     * Positive infinity by default.
     */
    public float getPerspective(){return perspectiveProperty.get(this);}
    @Nonnull
    public PropertyChange setPerspective(float value){return perspectiveProperty.set(this,value);}
    @Nonnull
    public Point getPerspectiveOrigin(){return perspectiveOriginProperty.get(this);}
    @Nonnull
    public PropertyChange setPerspectiveOrigin(float x,float y){return perspectiveOriginProperty.set(this,Point.create(x,y));}
    @Nonnull
    public PropertyChange setPerspectiveOrigin(@Nonnull Point point){return perspectiveOriginProperty.set(this,point);}
    public boolean isPreserve3d(){return preserve3dProperty.get(this);}
    @Nonnull
    public PropertyChange setPreserve3d(boolean value){return preserve3dProperty.set(this,value);}
    /**
     * contents opacity.
     * @return 元素的不透明度
     */
    public float getOpacity(){return opacityProperty.get(this);}

    @Nonnull
    public PropertyChange setOpacity(float opacity){return opacityProperty.set(this,opacity);}

    /**
     *是否隐藏
     * @return yes 隐藏，反之 no
     */
    @Override
    public boolean isHidden() {return hiddenProperty.get(this);}

    @Nonnull
    public PropertyChange setHidden(boolean value){return hiddenProperty.set(this,value);}
    public boolean masksToBounds(){return masksToBoundsProperty.get(this);}
    @Nonnull
    public PropertyChange setMasksToBounds(boolean value){return masksToBoundsProperty.set(this,value);}
    public boolean isDoubleSided(){return doubleSidedProperty.get(this);}
    @Nonnull
    public PropertyChange setDoubleSided(boolean value){return doubleSidedProperty.set(this,value);}
    @Nonnull
    public Color getBackgroundColor() {return backgroundColorProperty.get(this);}
    @Nonnull
    public PropertyChange setBackgroundColor(float red, float gre, float blue) {return backgroundColorProperty.set(this, Color.create(red, gre, blue));}
    @Nonnull
    public PropertyChange setBackgroundColor(float red, float gre, float blue, float alpha) {return backgroundColorProperty.set(this, Color.create(red, gre, blue, alpha));}
    @Nonnull
    public PropertyChange setBackgroundColor(@Nonnull Color backgroundColor) {return backgroundColorProperty.set(this, backgroundColor);}
    @Nonnull
    public ContentsRenderingMode getContentsRenderingMode() {return contentsRenderingModeProperty.get(this);}
    @Nonnull
    public PropertyChange setContentsRenderingMode(@Nonnull ContentsRenderingMode value){return contentsRenderingModeProperty.set(this,value);}
    @Nonnull
    public Color getTintColor(){return tintColorProperty.get(this);}
    @Nonnull
    public PropertyChange setTintColor(float red, float gre, float blue) {
        return tintColorProperty.set(this, Color.create(red, gre, blue));
    }
    @Nonnull
    public PropertyChange setTintColor(float red, float gre, float blue, float alpha) {
        return tintColorProperty.set(this, Color.create(red, gre, blue, alpha));
    }
    @Nonnull
    public PropertyChange setTintColor(@Nonnull Color value) {return tintColorProperty.set(this,value);}
    @Nonnull
    public Filter getFilter(){return filterProperty.get(this);}
    @Nonnull
    public PropertyChange setFilter(@Nonnull Filter filter){return filterProperty.set(this,filter);}
    @Nonnull
    public ScalingFilter getScalingFilter(){return scalingFilterProperty.get(this);}
    @Nonnull
    public PropertyChange setScalingFilter(@Nonnull ScalingFilter scalingFilter){return scalingFilterProperty.set(this,scalingFilter);}
    /**
     * Read through the property, unlike the firstSublayer field used inside the commit and layout
     * passes.
     */
    @Nullable
    public Layer getFirstSublayer() {return sublayersProperty.getFirst(this);}
    @Nullable
    public Layer getLastSublayer() {return sublayersProperty.getLast(this);}
    /**
     * Sibling and superlayer lookups return null when this layer is held by any property other
     * than sublayers, such as a mask.
     */
    @Nullable
    public Layer getNextSiblingLayer(){return this.getContainingProperty()==sublayersProperty?(Layer)this.getNextSibling():null;}
    @Nullable
    public Layer getPreviousSiblingLayer(){return this.getContainingProperty()==sublayersProperty?(Layer)this.getPreviousSibling():null;}
    @Nullable
    public Layer getSuperlayer(){return this.getContainingProperty()==sublayersProperty?(Layer)this.getContainer():null;}
    /**
     * Appended at the end of the sublayer list.
     */
    @Nonnull
    public PropertyChange addSublayer(@Nonnull Layer layer){return sublayersProperty.insertLast(this,layer);}
    @Nonnull
    public PropertyChange insertSublayerBelow(@Nonnull Layer newSublayer,@Nullable Layer bellow){return sublayersProperty.insertBelow(this,newSublayer,bellow);}
    @Nonnull
    public PropertyChange insertSublayerAbove(@Nonnull Layer newSublayer, @Nullable Layer above) {return sublayersProperty.insertAbove(this,newSublayer,above);}
    @Nonnull
    public PropertyChange replaceSublayer(@Nonnull Layer newSublayer,@Nonnull Layer existingSublayer){return sublayersProperty.replace(this,newSublayer,existingSublayer);}
    /**
     * Unsets the whole sublayers property.
     */
    @Nonnull
    public PropertyChange removeAllSublayers(){return sublayersProperty.unset(this);}
    /**
     * A layer not held as a sublayer returns PropertyChange.EMPTY and stays where it is.
     */
    @Nonnull
    public PropertyChange removeFromSuperlayer(){
        PropertyChange change;
        if(this.getContainingProperty()==sublayersProperty){
            Layer parent=(Layer)this.getContainer();assert parent!=null;
            change=sublayersProperty.remove(parent,this);
        }else{
            change=PropertyChange.EMPTY;
        }
        return change;
    }
    /**
     * Same test drawContents uses: a non-empty dirty region, or a size change while
     * needsDisplayOnBoundsChange is set.
     */
    public boolean needsDisplay(){
        assert this.checkAccess();
        return (this.dirtyMinX<this.dirtyMaxX&&this.dirtyMinY<this.dirtyMaxY)||(this.needsDisplayOnBoundsChange&&!this.previousSize.equals(this.size));
    }
    /**
     * Only NORMAL layers record a full redraw; the animation context is marked dirty only when
     * setting commitDirtyFlag returns true.
     */
    public void setNeedsDisplay(){
        assert this.checkMutable();
        if(this.layerType==LayerType.NORMAL){
            this.dirtyMinX=this.dirtyMinY=Integer.MIN_VALUE;
            this.dirtyMaxX=this.dirtyMaxY=Integer.MAX_VALUE;
            if (commitDirtyFlag.set(this, true)) AnimationContext.forExecutor(this.getExecutor()).markDirty();
        }
    }
    /**
     * Unions the rectangle into the dirty region: empty plus 10,20,30,10 gives 10,20 to 40,30, and
     * adding 0,0,5,5 gives 0,0 to 40,30.
     */
    public void setNeedsDisplay(int x,int y,int width,int height){
        assert this.checkMutable();
        if(this.layerType==LayerType.NORMAL){
            this.dirtyMinX = Math.min(this.dirtyMinX, x);
            this.dirtyMinY = Math.min(this.dirtyMinY, y);
            this.dirtyMaxX = Math.max(this.dirtyMaxX, x + width);
            this.dirtyMaxY = Math.max(this.dirtyMaxY, y + height);

            if (commitDirtyFlag.set(this, true)) {
                AnimationContext.forExecutor(this.getExecutor()).markDirty();
            }

        }
    }

    public boolean needsDisplayOnBoundsChange(){return needsDisplayOnBoundsChangeProperty.get(this);}

    /**
     * The returned PropertyChange is dropped, so this setter cannot be composited or animated by
     * the caller.
     */
    public void setNeedsDisplayOnBoundsChange(boolean value){needsDisplayOnBoundsChangeProperty.set(this,value);}

    @Nullable
    public LayoutManager getLayoutManager(){return this.layoutManager;}

    /**
     * Nothing happens if the same manager is set again; otherwise the old one is invalidated and
     * detached, the version bumped, the new one attached and invalidated, the delegate and parent
     * informed and a commit scheduled.
     */
    public void setLayoutManager(@Nullable LayoutManager value){
        if(this.layoutManager!=value){
            if(this.layoutManager!=null){
                this.layoutManager.invalidateLayoutOfContainer(this);
                this.layoutManager.detachContainer(this);
            }
            this.layoutManager = value;this.layoutVersion++;
            if (this.layoutManager != null) {
                this.layoutManager.attachContainer(this);
                this.layoutManager.invalidateLayoutOfContainer(this);
            }
            if (this.delegate != null) this.delegate.layerDidInvalidateLayout(this);
            Layer parent=this.getSuperlayer();
            if(parent!=null)parent.setNeedsLayout();
            if (commitDirtyFlag.set(this, true)) AnimationContext.forExecutor(this.getExecutor()).markDirty();
        }
    }
    /**
     * 需要再次布局子视图,以及对父视图产生的任何影响.
     */
    @Override
    public void setNeedsLayout() {
        // Only the first invalidation since the last layout bumps layoutVersion and notifies the
        // manager, the delegate and the parent; the parent's own check ends the climb at the first
        // ancestor already invalid.
        assert this.checkMutable();
        if (this.appliedLayoutVersion == this.layoutVersion) {
            ++this.layoutVersion;
            if (this.layoutManager != null)this.layoutManager.invalidateLayoutOfContainer(this);
            if (this.delegate != null) this.delegate.layerDidInvalidateLayout(this);
            Layer parent = this.getSuperlayer();
            if (parent != null)
                parent.setNeedsLayout();
        }
        // Scheduling runs every call, even when layout was already pending.
        if (commitDirtyFlag.set(this, true)) AnimationContext.forExecutor(this.getExecutor()).markDirty();

    }
    //布局本图层及其所有子图层
    @Nonnull
    private PropertyChange layoutSublayersRecursively() {
        // Lays out this layer before its sublayers, so each child is laid out after its parent has
        // resized it, combining all changes into one.
        PropertyChange change = this.layoutSublayers();
        for(Layer l = firstSublayer; l != null; l = (Layer)l.getNextSibling()) change = change.composite(l.layoutSublayersRecursively());return change;
    }
    @Nonnull
    public PropertyChange layoutSublayers(){
        // Runs only while layout is pending or size differs from layoutSize, and returns
        // PropertyChange.EMPTY otherwise.
        assert this.checkMutable();
        PropertyChange change = PropertyChange.EMPTY;
        if (this.appliedLayoutVersion != this.layoutVersion || !this.layoutSize.equals(this.size)) {
            // A layer with zero or negative width or height skips the work but still counts as
            // laid out below.
            if (0.0F < this.size.width() && 0.0F < this.size.height()) {
                if (this.delegate != null) this.delegate.layerWillLayoutSublayers(this);
                if (this.layoutManager == null) {
                    // Without a layout manager, sublayers are autoresized from layoutSize, but
                    // only after a layout with positive size; the first layout has layoutSize ZERO
                    // and resizes nothing.
                    if (0.0F < this.layoutSize.width() && 0.0F < this.layoutSize.height()) {
                        this.resizingSublayers = this.animatingLayout && this.autoAnimateLayout;
                        change = change.composite(this.resizeSublayersWithOldSize(this.layoutSize));
                        this.resizingSublayers = false;
                    }
                } else {
                    // With a manager the manager places the components; when layout animation
                    // applies, its change is given the layer's animation settings.
                    PropertyChange layoutChange = this.layoutManager.layoutComponentsOfContainer(this);
                    if (this.animatingLayout && this.autoAnimateLayout) layoutChange.withAnimation(this.animationDuration, this.animationDelay, this.animationRemovedOnCompletion, this.animationTimingFunction);
                    else
                        change = change.composite(layoutChange);
                }
                if (this.delegate != null) this.delegate.layerDidLayoutSublayers(this);
                // Records the size this layout used for the next size comparison and autoresize.
                this.layoutSize = this.size;
            }
            this.animatingLayout = false;
            this.appliedLayoutVersion = this.layoutVersion;
        }
        return change;
    }
    /**
     * 从最上层需要布局的父图层开始，更新其及所有子图层的布局.
     * @return return PropertyChange object.
     */
    @Nonnull
    public PropertyChange layoutIfNeeded() {
        // Climbs past every superlayer that still needs layout and lays out from the highest one,
        // so a parent's resize reaches this layer before its own layout.
        Layer lup = this;
        assert this.checkAccess();
        if (this.appliedLayoutVersion != this.layoutVersion) {
            Layer parent;
            for(parent = lup; (lup = parent.getSuperlayer()) != null && lup.needsLayout();
                    parent = lup) {
                ;
            }
            return parent.layoutSublayersRecursively();
        } else return PropertyChange.EMPTY;
    }
    @Override
    public boolean needsLayout() {assert this.checkAccess();return this.appliedLayoutVersion != this.layoutVersion;}
    public int getAutoresizingMask(){
        assert this.checkAccess();
        return this.autoresizingMask;
    }

    public void setAutoresizingMask(int value){
        assert this.checkMutable();
        // Only the six autoresizing bits are kept: 0x47 becomes 7.
        this.autoresizingMask=value&63;
    }
    @Nonnull
    public PropertyChange resizeWithOldSuperlayerSize(@Nonnull Size oldSize) {
        // Returns PropertyChange.EMPTY for a zero mask, a missing container or a container without
        // positive size.
        assert this.checkMutable();
        if (this.autoresizingMask != 0) {
            Layer parent = (Layer)this.getContainer();
            if (parent != null && 0.0F < parent.size.width() && 0.0F < parent.size.height()) {
                // The new size is the container's current size; oldSize is its size before the
                // change.
                Size newSize = parent.size;
                float deltaWidth = newSize.width() - oldSize.width();
                float deltaHeight = newSize.height() - oldSize.height();
                Point anchorPoint = this.anchorPoint;
                Position oldSubPosition = this.position;
                Size oldSubSize = this.size;
                //水平方向按各可变部分的比例分配尺寸变化
                float x = oldSubPosition.x();
                float width = oldSubSize.width();
                float totalX = 0.0F;
                float left = 0.0F;
                // Each flexible part adds its old length to totalX and later takes the same share
                // of deltaWidth.
                if ((this.autoresizingMask & 1) != 0) {
                    left = x - anchorPoint.x() * width;
                    totalX += left;
                }
                float flexibleWidth;
                if ((this.autoresizingMask & 2) != 0) {
                    totalX += width;
                    flexibleWidth = width;
                } else flexibleWidth = 0.0F;
                // Right margin is the space between this layer's right edge and the old container
                // width.
                if ((this.autoresizingMask & 4) != 0) totalX += oldSize.width() - ((1.0F - anchorPoint.x()) * width + x);
                // Worked case: container 200 to 300, x 100, width 50, anchor 0.5, mask 7; left 75,
                // totalX 200, x becomes 137.5, grow 25 shifts x to 150, width 75, so both margins
                // reach 112.5.
                if (totalX != 0.0F) {
                    if ((this.autoresizingMask & 1) != 0) x = left * deltaWidth / totalX + x;
                    if ((this.autoresizingMask & 2) != 0) {
                        float grow = flexibleWidth * deltaWidth / totalX;
                        x += anchorPoint.x() * grow;
                        width += grow;
                    }
                }
                //垂直方向同理
                float y = oldSubPosition.y();
                // Vertical pass, with bits 8, 16 and 32 playing the roles of 1, 2 and 4.
                float height = oldSubSize.height();
                float totalY = 0.0F;
                float top = 0.0F;
                if ((this.autoresizingMask & 8) != 0) {
                    top = y - anchorPoint.y() * height;
                    totalY += top;
                }
                float flexibleHeight;
                if ((this.autoresizingMask & 16) != 0) {
                    totalY += height;
                    flexibleHeight = height;
                } else flexibleHeight = 0.0F;
                if ((this.autoresizingMask & 32) != 0) totalY += oldSize.height() - ((1.0F - anchorPoint.y()) * height + y);
                if (totalY != 0.0F) {
                    if ((this.autoresizingMask & 8) != 0) y = top * deltaHeight / totalY + y;
                    if ((this.autoresizingMask & 16) != 0) {
                        float grow = flexibleHeight * deltaHeight / totalY;
                        y += anchorPoint.y() * grow;
                        height += grow;
                    }
                }
                // Any NaN result leaves the layer unchanged and returns PropertyChange.EMPTY.
                if (!Float.isNaN(width) && !Float.isNaN(height) && !Float.isNaN(x) && !Float.isNaN(y)) {
                    PropertyChange positionChange = PropertyChange.EMPTY;
                    // Position and size are set only when they moved by more than 0.001, so float
                    // noise produces no property change.
                    if (0.001D < Math.abs(oldSubPosition.x() - x) || 0.001D < Math.abs(oldSubPosition.y() - y)) positionChange = positionProperty.set(this, Position.create(x, y, oldSubPosition.z()));
                    PropertyChange sizeChange = PropertyChange.EMPTY;
                    if (0.001D < Math.abs(oldSubSize.width() - width) || 0.001D < Math.abs(oldSubSize.height() - height)) sizeChange = sizeProperty.set(this, Size.create(width, height));
                    return positionChange.composite(sizeChange);}
            }
        }

        return PropertyChange.EMPTY;
    }

    @Nonnull
    public PropertyChange resizeSublayersWithOldSize(@Nonnull Size range) {
        // Autoresizes every sublayer against the given old size; if it equals the current size
        // nothing is done.
        assert this.checkAccess();
        PropertyChange change = PropertyChange.EMPTY;
        if (!range.equals(this.size)) {
            // While resizing with animation each sublayer change gets the layout animation
            // settings and the method returns the empty change; otherwise all sublayer changes are
            // combined.
            if (this.resizingSublayers) {
                for (Layer l = this.firstSublayer; l != null; l = (Layer) l.getNextSibling()) {
                    l.resizeWithOldSuperlayerSize(range).withAnimation(this.animationDuration, this.animationDelay, this.animationRemovedOnCompletion, this.animationTimingFunction);
                }
                return change;
            }
            for (Layer l = this.firstSublayer; l != null; l = (Layer) l.getNextSibling()) {
                change = change.composite(l.resizeWithOldSuperlayerSize(range));
            }
        }
         return change;
    }

    /**
     * A new delegate can change sizes and drawing, so layout is invalidated.
     */
    public void setDelegate(@Nullable LayerDelegate delegate){
        assert this.checkMutable();
        this.delegate = delegate;
        this.setNeedsLayout();
    }
    @Nullable
    public LayerDelegate getDelegate(){
        assert this.checkAccess();
        return this.delegate;
    }
    //最小尺寸宽高
    private float minimumWidth=-1,minimumHeight=-1;private float preferredWidth=-1,preferredHeight=-1;
    /**
     * Negative values, -1 by default, mean unset; the resolve methods then ask the delegate and
     * the layout manager.
     */
    private float maximumWidth=-1,maximumHeight=-1; private float baseline=-1;
    public void setMinimumSize(float value1,float value2) {
        this.minimumWidth=value1;this.minimumHeight=value2;setNeedsLayout();
    }
    public float getMinimumWidth(){return minimumWidth;}
    public float getMinimumHeight(){return minimumHeight;}
    @Override
    public float resolveMinimumWidth(float value) {
        // An explicit non-negative minimum wins; then a non-negative delegate answer; then the
        // layout manager's answer; and 0 without a manager.
        float width;
        if(0<=this.minimumWidth)width=this.minimumWidth;
        else{LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {width=delegate.minimumWidthOfLayer(this,value);
            if(0<=width)return width;}
            if(this.layoutManager!=null)
            {width=this.layoutManager.getMinimumLayoutWidthOfContainer(this,value);}
            else width=0.0F;
        }
        return width;
    }
    @Override
    public float resolveMinimumHeight(float value) {
        // Same order as the width resolution, with 0 as the final fallback.
        float height;
        if(0<=this.minimumHeight)height=this.minimumHeight;
        else{LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {height=delegate.minimumHeightOfLayer(this,value);
                if(0<=height)return height;}
            if(this.layoutManager!=null)
            {height=this.layoutManager.getMinimumLayoutHeightOfContainer(this,value);}
            else height=0.0F;
        }
        return height;
    }
    public void setPreferredSize(float value1,float value2){
        this.preferredWidth = value1;this.preferredHeight = value2;this.setNeedsLayout();
    }
    public float getPreferredWidth(){return this.preferredWidth;}
    public float getPreferredHeight(){return this.preferredHeight;}

    @Override
    public float resolvePreferredWidth(float value){
        // Order is explicit preferred width, non-negative delegate answer, layout manager, then
        // the scroll size for SCROLL layers or the current width for others.
        float width;
        if(0<=this.preferredWidth)width=this.preferredWidth;
        else{
            LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {width=delegate.preferredWidthOfLayer(this,value);
                if(0<=width)return width;}
            if(this.layoutManager!=null)
            {width=this.layoutManager.getPreferredLayoutWidthOfContainer(this,value);}
            else{
                if(this.layerType==LayerType.SCROLL)
                {
                    width=((ScrollLayer)this).getScrollSize().width();
                }else{
                    width=getSize().width();
                }
            }
        }
        return width;
    }

    @Override
    public float resolvePreferredHeight(float value){
        // Same order as resolvePreferredWidth, using heights.
        float height;
        if(0<=this.preferredHeight)height=this.preferredHeight;
        else{
            LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {height=delegate.preferredHeightOfLayer(this,value);
                if(0<=height)return height;}
            if(this.layoutManager!=null)
            {height=this.layoutManager.getPreferredLayoutHeightOfContainer(this,value);}
            else{
                if(this.layerType==LayerType.SCROLL)
                {
                    height=((ScrollLayer)this).getScrollSize().height();
                }else{
                    height=getSize().height();
                }
            }
        }
        return height;
    }
    public void setMaximumSize(float value1,float value2){this.maximumWidth=value1;this.maximumHeight=value2;setNeedsLayout();}
    public float getMaximumWidth(){return this.maximumWidth;}

    public float getMaximumHeight(){return this.maximumHeight;}

    @Override
    public float resolveMaximumWidth(float value){
        // Explicit maximum first, then delegate, then manager; with none the maximum is
        // Short.MAX_VALUE, 32767.
        float width;
        if(0<=this.maximumWidth)width=this.maximumWidth;
        else{
            LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {width=delegate.maximumWidthOfLayer(this,value);
                if(0<=width)return width;}
            if(this.layoutManager!=null)
            {width=this.layoutManager.getMaximumLayoutWidthOfContainer(this,value);}
            else width=Short.MAX_VALUE;
        }
        return width;
    }
    @Override
    public float resolveMaximumHeight(float value){
        // Same order as resolveMaximumWidth, also falling back to 32767.
        float height;
        if(0<=this.maximumHeight)height=this.maximumHeight;
        else{
            LayerDelegate delegate=this.delegate;
            if(delegate!=null)
            {height=delegate.maximumHeightOfLayer(this,value);
                if(0<=height)return height;}
            if(this.layoutManager!=null)
            {height=this.layoutManager.getMaximumLayoutHeightOfContainer(this,value);}
            else height=Short.MAX_VALUE;
        }
        return height;
    }
    public void setBaseline(float value){
        this.baseline=value;
        setNeedsLayout();
    }
    public float getBaseline(){return this.baseline;}
    @Override
    public float resolveBaseline(float value1,float value2){
        // An explicit non-negative baseline wins, then the delegate's answer; -1 means no
        // baseline.
        return 0<=this.baseline?this.baseline:(this.delegate!=null?this.delegate.baselineOfLayer(this,value1,value2):-1);
    }
    @Override
    public boolean hasBaseline(){return 0<=this.baseline||this.delegate!=null&&this.delegate.layerHasBaseline(this);}
    /**
     * Only reported through isLayoutProhibited; nothing else in this class reads it.
     */
    private boolean layoutProhibited;
    /**
     * On by default, so layout changes take the layer's animation settings whenever
     * animatingLayout is set.
     */
    boolean autoAnimateLayout=true;

    @Override
    public boolean isLayoutProhibited(){
        return layoutProhibited;
    }

    public void setLayoutProhibited(boolean layoutProhibited) {
        this.layoutProhibited = layoutProhibited;
    }
    public boolean shouldAutoAnimateLayout(){
        return this.autoAnimateLayout;
    }

    public void setShouldAutoAnimateLayout(boolean value){
       this.autoAnimateLayout=value;
    }
    @Override
    @Nullable
    public LayoutContainer getLayoutContainer(){return this.getSuperlayer();}

    /**
     * Equals layoutVersion, so the hash moves with every layout invalidation.
     */
    @Override
    public int getLayoutHashCode() {
        return layoutVersion;
    }
    @Override
    @Nullable public LayoutComponent getLayoutComponentForNextSibling() {
        return this.getNextSiblingLayer();
    }
    /**
     *获取 子组件 的第一个节点
     */
    @Override
    @Nullable public LayoutComponent getLayoutComponentForFirstChild(){return this.getFirstSublayer();}
    @Override
    public Size getLayoutClientSize(){return getSize();}
    /**
     * Half-open test in local coordinates shifted by the origin: a 100 by 50 layer contains 0,0
     * and 99.9,10 but not 100,10.
     */
    public boolean containsPoint(@Nonnull Point point){
        float x=point.x()-this.getOriginX();
        float y=point.y()-this.getOriginY();
        return 0.0F<=x&&x<this.size.width()&&0.0F<=y&&y<this.size.height();
    }

    /**
     * Same test as the Point form without building a Point.
     */
    public boolean containsPoint(float x, float y) {
        float x1 = x - this.getOriginX();
        float y1 = y - this.getOriginY();
        return 0.0F <= x1 && x1 < this.size.width() && 0.0F <= y1 && y1 < this.size.height();
    }

    /**
     * Adds the frame origin of this layer and each ancestor to reach the space above the root,
     * then subtracts the target's chain; transform is ignored and null means that root space.
     */
    @Nonnull
    public Point convertPointToLayer(@Nonnull Point point, @Nullable Layer layer) {
        float x = point.x();
        float y = point.y();
        Layer l;
        for(Layer c = this; c != null; c = l) {
            x += c.position.x() - c.size.width() * c.anchorPoint.x() - c.getOriginX();
            y += c.position.y() - c.size.height() * c.anchorPoint.y() - c.getOriginY();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            x -= layer.position.x() - layer.size.width() * layer.anchorPoint.x() - layer.getOriginX();
            y -= layer.position.y() - layer.size.height() * layer.anchorPoint.y() - layer.getOriginY();
            layer = layer.getSuperlayer();
        }
        return Point.create(x, y);
    }

    /**
     * Single-axis form of convertPointToLayer, using x values only.
     */
    public float convertXToLayer(float x, @Nullable Layer layer) {
        Layer l;
        for(Layer c = this; c != null; c = l) {
            x += c.position.x() - c.size.width() * c.anchorPoint.x() - c.getOriginX();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            x -= layer.position.x() - layer.size.width() * layer.anchorPoint.x() - layer.getOriginX();
            layer = layer.getSuperlayer();
        }
        return x;
    }

    /**
     * Single-axis form of convertPointToLayer, using y values only.
     */
    public float convertYToLayer(float y, @Nullable Layer layer) {
        Layer l;
        for(Layer c = this; c != null; c = l) {
            y += c.position.y() - c.size.height() * c.anchorPoint.y() - c.getOriginY();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            y -= layer.position.y() - layer.size.height() * layer.anchorPoint.y() - layer.getOriginY();
            layer = layer.getSuperlayer();
        }
        return y;
    }

    /**
     * Inverse of convertPointToLayer: this layer's chain is subtracted and the other layer's chain
     * added back.
     */
    @Nonnull
    public Point convertPointFromLayer(@Nonnull Point point, @Nullable Layer layer) {
        float x = point.x();
        float y = point.y();
        Layer l;
        for(Layer c = this; c != null; c = l) {
            x -= c.position.x() - c.size.width() * c.anchorPoint.x() - c.getOriginX();
            y -= c.position.y() - c.size.height() * c.anchorPoint.y() - c.getOriginY();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            x += layer.position.x() - layer.size.width() * layer.anchorPoint.x() - layer.getOriginX();
            y += layer.position.y() - layer.size.height() * layer.anchorPoint.y() - layer.getOriginY();
            layer = layer.getSuperlayer();
        }
        return Point.create(x, y);
    }

    public float convertXFromLayer(float x, @Nullable Layer layer) {
        Layer l;
        for(Layer c = this; c != null; c = l) {
            x -= c.position.x() - c.size.width() * c.anchorPoint.x() - c.getOriginX();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            x += layer.position.x() - layer.size.width() * layer.anchorPoint.x() - layer.getOriginX();
            layer = layer.getSuperlayer();
        }
        return x;
    }

    public float convertYFromLayer(float y, @Nullable Layer layer) {
        Layer l;
        for(Layer c = this; c != null; c = l) {
            y -= c.position.y() - c.size.height() * c.anchorPoint.y() - c.getOriginY();
            l = c.getSuperlayer();
        }
        while(layer != null) {
            y += layer.position.y() - layer.size.height() * layer.anchorPoint.y() - layer.getOriginY();
            layer = layer.getSuperlayer();
        }
        return y;
    }

    /**
     * Only the origin is converted; the size is reused unchanged because no scaling or transform
     * is applied.
     */
    @Nonnull
    public Rect convertRectToLayer(@Nonnull Rect rect, @Nullable Layer layer) {
        return Rect.create(this.convertPointToLayer(rect.origin(), layer), rect.size());
    }

    @Nonnull
    public Rect convertRectFromLayer(@Nonnull Rect rect, @Nullable Layer layer) {
        return Rect.create(this.convertPointFromLayer(rect.origin(), layer), rect.size());
    }
    /**
     * Screen conversions are layer conversions with no target layer.
     */
    @Override
    public float convertXToScreen(float xOffset) { return this.convertXToLayer(xOffset, (Layer)null); }

    @Override
    public float convertYToScreen(float yOffset) { return this.convertYToLayer(yOffset, (Layer)null); }

    public float convertXFromScreen(float xOffset) { return this.convertXFromLayer(xOffset, (Layer)null); }

    public float convertYFromScreen(float yOffset) { return this.convertYFromLayer(yOffset, (Layer)null); }

    /**
     * Origin of the local coordinate space; zero here, and every conversion and containsPoint
     * subtract it.
     */
    float getOriginX() { return 0.0F; }

    float getOriginY() { return 0.0F; }

    @Nonnull Point getBoundsOrigin() { return Point.ZERO; }

    /**
     * Metadata for peer-backed properties: animation is allowed only once the model has a
     * modelPeer, keyframe animations are applied to that peer through applyToPeer, and they are
     * then removed from the presentationPeer.
     */
    abstract static class PeerBindingMetadata extends LayerPropertyMetadata implements AnimationPropertyDelegate {
        PeerBindingMetadata(DefaultValue defaultValue, PropertyAction action) {
            super(defaultValue, action, false);
        }
        @Override
        @Nullable  public <T> T getAdapter(@Nonnull Class<T> adapter) {
            // Answers AnimationPropertyDelegate with itself so the animation system uses the hooks
            // below.
            return adapter != AnimationPropertyDelegate.class ? super.getAdapter(adapter) : (T)this;
        }

        @Override
        public boolean canAddAnimation(@Nonnull AnimationObject object, @Nonnull Property property) {return ((Layer)object).modelPeer != null;}
        @Override
        public boolean canAddAnimation(@Nonnull AnimationObject object, Property property, @Nonnull KeyframeAnimation animation) {
            boolean animatable;
            LayerProperties modelPeer = ((Layer)object).modelPeer;
            if (modelPeer != null) {
                this.applyToPeer(object, animation, modelPeer);
                animatable = true;
            } else animatable = false;
            return animatable;
        }
        @Override
        public void didAddAnimation(@Nonnull AnimationObject object, @Nonnull Property property, @Nonnull KeyframeAnimation animation) {
            // After adding, the animation is removed from this layer's presentationPeer when one
            // exists.
            LayerProperties rendererPeer = ((Layer)object).presentationPeer;
            if (rendererPeer != null) rendererPeer.removeAnimation(animation);
        }
        @Override
        public void didAddAnimation(@Nonnull AnimationObject object, @Nonnull Property property) {}
        protected abstract void applyToPeer(@Nonnull AnimationObject object, @Nonnull KeyframeAnimation animation, @Nonnull LayerProperties peer);}

    /**
     * Surface handed out by getAdapter: getLayer adds a content sublayer to the enclosing layer,
     * prepareCanvas sizes an image for it, getCanvas draws into that image and release removes
     * both.
     */
    class ContentsSublayerHelper implements LayerSurface {
        private Layer sublayer;
        private Image image;

        public ContentsSublayerHelper() {
        }

        /**
         * getLayer can be called once per release; a second call throws IllegalStateException.
         * The sublayer uses top-left gravity and is appended above the existing sublayers.
         */
        @Override
        public Layer getLayer() {
            if (sublayer != null) {
                throw new IllegalStateException();
            } else {
                sublayer = new Layer();
                sublayer.setContentsGravity(Gravity.TOP_LEFT);
                assert sublayer != null;
                // Appended to the enclosing layer, so it starts last among the sublayers.
                addSublayer(sublayer);
                return sublayer;
            }
        }

        @Override
        public void release() {
            // release needs a prior getLayer, otherwise it throws. It detaches the sublayer and
            // frees the image.
            if (sublayer == null) {
                throw new IllegalStateException();
            } else {
                sublayer.removeFromSuperlayer();
                sublayer = null;
                if (image != null) {
                    image.dispose();
                    image = null;
                }

            }
        }

        @Override
        public void prepareCanvas() {
            Layer layer = sublayer;
            // If other sublayers were added since, the content sublayer is moved back to the end
            // of the list.
            if (getLastSublayer() != layer) {
                layer.removeFromSuperlayer();
                insertSublayerAbove(layer, getLastSublayer());
            }

            // A layer under one unit in width or height keeps its previous image and contents.
            if (getSize().width() < 1 || getSize().height() < 1) return;

            // An image of the same size is cleared and reused; any other is disposed and replaced
            // by a new non-opaque image at scale 1.
            if (this.image != null && this.image.getSize().equals(Layer.this.getSize())) {
                Context2D g2d = this.image.getContext2D();
                g2d.clearRect(0.0F, 0.0F, (float) image.getWidth(), (float) image.getHeight());
            } else {
                if (this.image != null) image.dispose();
                this.image = new Image(Layer.this.getSize().width(), Layer.this.getSize().height(), 1.0F, false);
            }

            // Contents are reassigned on every call, even when the image object is unchanged.
            layer.setContents(this.image);

        }

        /**
         * Valid only after prepareCanvas has created an image.
         */
        @Override
        public Context2D getCanvas() { return image.getContext2D(); }
    }
    /**
     * Metadata for the internal transition slot: refuses every animation, and a plain animation
     * report only clears the renderer peer if one exists.
     */
    static class PeerResetMetadata extends LayerPropertyMetadata implements AnimationPropertyDelegate {
        PeerResetMetadata() {
            super(DefaultValue.NULL, null, true);
        }
        @Override
        @Nullable
        public <T> T getAdapter(@Nonnull Class<T> adapter) {
            return adapter != AnimationPropertyDelegate.class ? super.getAdapter(adapter) : (T)this;
        }
        @Override
        public boolean canAddAnimation(AnimationObject object, Property property) {return false;}
        @Override
        public boolean canAddAnimation(AnimationObject object, Property property, KeyframeAnimation animation) {return false;}
        @Override
        public void didAddAnimation(AnimationObject object, Property property, KeyframeAnimation animation) {}
        @Override
        public void didAddAnimation(AnimationObject object, Property property) {
            Layer layer = (Layer)object;
            LayerProperties rendererPeer = layer.presentationPeer;
            if (rendererPeer != null) rendererPeer.clear();
        }
    }
}
