package appfront.property;

import appfront.event.EventDispatcher;
import appfront.event.EventRegistry;
import appfront.executor.ExecutorObject;

import com.lanrotro.appfront.ExecutorPropertyContext;
import com.lanrotro.appfront.PropertyBinder;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for objects which contain {@link Property} values.
 */
public abstract class PropertyObject extends ExecutorObject {
  @Nonnull public static final Property rootProperty;
  @Nonnull public static final Property hierarchyProperty;

  static {
    rootProperty = new RootProperty();
    hierarchyProperty = new HierarchyProperty();
  }


  @Nullable Property containingProperty;
  @Nullable PropertyObject container;
  @Nullable PropertyObject nextSibling;

  /**
   * A lone object is its own previous sibling. getPreviousSibling treats a previous sibling whose
   * nextSibling is null as meaning there is none, so the first object in a list may point at the
   * last one.
   */
  @Nonnull PropertyObject previousSibling = this;

  @Nullable RootObject root = (this instanceof RootObject) ? (RootObject)this : null;

  /**
   * Field initializers run in order. The context must exist before the property class is looked
   * up, and both must exist before the constructor body applies defaults.
   */
  @Nonnull final ExecutorPropertyContext propertyContext =
      ExecutorPropertyContext.forExecutor(getExecutor());
  @Nonnull private final PropertyClass propertyClass = getOrCreatePropertyClass(propertyContext,
      Preconditions.checkNotNull(getClass()));

  private int flags0;
  int flagValues, flagMask;
  private int flags1, flags2, flags3;

  @Nullable private PropertyValue bindings;
  @Nullable private PropertyActionProvider actionProvider;
  @Nullable private EventDispatcher<PropertyObject, PropertyDidChangeEventArgs> didChangeDispatcher;

  @Nullable PropertyBinder adapter;

  public PropertyObject() {
    PropertyClass propertyClass;
    Property[] properties;

    propertyClass = this.propertyClass;
    // Only properties that report isDefaultValue are applied here.
    properties = propertyClass.propertyArray;
    for ( Property property : properties )
      property.applyDefault(this);

    adapter = this.getAdapter(PropertyBinder.class);
  }

  // Property classes are cached per executor context.
  static
  @Nonnull
  <O extends PropertyObject>
  PropertyClass getOrCreatePropertyClass(@Nonnull ExecutorPropertyContext propertyContext,
      @Nonnull Class<O> type) {
    PropertyClass propertyClass;

    // The first lookup for a type builds its property class; later objects of that type in this
    // context reuse it.
    if ( (propertyClass = propertyContext.propertyClasses.get(type)) == null ) {
      propertyClass = Property.getPropertyClass(type);

      propertyContext.propertyClasses.put(type, propertyClass);
    }

    return propertyClass;
  }

  /**
   * Returns the property class associated with the receiver.
   *
   * @return The property class associated with the receiver.
   */
  @Nonnull
  // Public API
  public PropertyClass getPropertyClass() {
    return propertyClass;
  }

  boolean matchesSlot(int slot, @Nonnull Property property) {
    Property[] declaredProperties = this.propertyClass.declaredProperties;

    // A slot past the declared properties counts as a mismatch, not an error.
    return slot < declaredProperties.length
        && declaredProperties[slot] == (property.isReadOnly() ? property.readOnlyView : property);
  }

  /**
   * Returns <var>true</var> if the receiver may be mutated from the current context, as
   * determined by {@link #checkAccess()}.
   *
   * @return <var>true</var> if the receiver may be mutated from the current context.
   */
  public boolean checkMutable() {
    return checkAccess();
  }


  public void verifyMutable() {
    verifyAccess();
  }

  /**
   * Returns the property action provider associated with the receiver, or <var>null</var> if
   * none is set.
   *
   * @return The action provider associated with the receiver.
   *
   * @see #setActionProvider(PropertyActionProvider)
   */
  // Public API
  @Nullable
  public PropertyActionProvider getActionProvider() {
    return actionProvider;
  }

  /**
   * Sets the action provider for the receiver to <var>actionProvider</var>.  If
   * <var>actionProvider</var> is <var>null</var>, the action provider is cleared.  The provider is
   * consulted by {@link #actionFor(Property)} before the property metadata.
   *
   * @param actionProvider The provider to associate with the receiver.
   */
  public void setActionProvider(@Nullable PropertyActionProvider actionProvider) {
    assert this.checkMutable();

    this.actionProvider = actionProvider;
  }

  public boolean isActionEnabled() {
    return true;
  }

  /**
   * Returns the action that will be invoked for a property change to <var>property</var>, or
   * <var>null</var> if no animations should be performed when the property is changed.  The
   * action provider is asked first, then the property metadata for the receiver's class.
   *
   * @param property The property being updated.
   *
   * @return The action to execute, or <var>null</var> if the property change should not be
   *     animated.
   */
  @Nullable
  public PropertyAction actionFor(@Nonnull Property property) {
    PropertyActionProvider actionProvider;
    PropertyAction action;

    // A provider returning null falls back to the metadata action, not to no action.
    if ( (actionProvider = this.actionProvider) != null
        && (action = actionProvider.actionFor(this, property)) != null ) {
      return action;
    }
    else {
      PropertyMetadata metadata;

      if ( (metadata = property.getMetadata(this.propertyClass)) != null
          && (action = metadata.getAction()) != null ) {
        return action;
      }
      else
        return null;
    }
  }

  protected void propertyDidChange(@Nonnull Property property) {
    // The dispatcher is created only by propertyDidChangeEvent, so before any subscription a
    // change costs just this null check.
    if ( didChangeDispatcher != null ) {
      assert didChangeDispatcher != null;
      didChangeDispatcher.dispatchEvent(this, property.getChangedEventArgs());
    }
  }

  public EventRegistry<PropertyObject, PropertyDidChangeEventArgs> propertyDidChangeEvent() {
    verifyAccess();

    if ( didChangeDispatcher == null )
      didChangeDispatcher = new EventDispatcher<>();

    assert didChangeDispatcher != null;

    return didChangeDispatcher.getRegistry();
  }

  /**
   * Returns the sibling of the receiver in the container hierarchy that follows the receiver.
   *
   * @return The sibling of the receiver in the container hierarchy that follows the receiver.
   */
  @Nullable
  public final PropertyObject getNextSibling() {
    return nextSibling;
  }

  /**
   * Returns the sibling of the receiver in the container hierarchy that precedes the receiver.
   *
   * @return The sibling of the receiver in the container hierarchy that precedes the receiver.
   */
  @Nullable
  public final PropertyObject getPreviousSibling() {
    PropertyObject previousSibling;

    return (previousSibling = this.previousSibling).nextSibling == null ? null : previousSibling;
  }

  /**
   * Returns the object in the container hierarchy that owns the receiver, or <var>null</var> if
   * no object in the hierarchy owns the receiver.
   *
   * @return The object in the container hierarchy that owns the receiver, or <var>null</var> if
   *     no object in the hierarchy owns the receiver.
   */
  @Nullable
  public final PropertyObject getContainer() {
    return container;
  }

  /**
   * Returns the {@link Property} in the container that contains this object, or <var>null</var>
   * if this object is not currently held in a property.  If that property has a linked view, the
   * view is returned instead.
   *
   * @return The property in the container that contains this object, or <var>null</var> if this
   *     object is not currently held in a property.
   */
  @Nullable
  public final Property getContainingProperty() {
    Property containingProperty;

    // Callers see the read-only view when one exists, matching the names PropertyClass exposes.
    return (containingProperty = this.containingProperty) != null && containingProperty.readOnlyView != null
        ? containingProperty.readOnlyView
        : containingProperty;
  }

  /**
   * Returns the root object of the container hierarchy to which this instance is attached.  A
   * root object returns itself.
   *
   * @return The root object of the container hierarchy, or <var>null</var> if there is none.
   */
  @Nullable
  public final RootObject getRoot() {
    return root;
  }

  /**
   * Sets the root of the receiver and of all objects it contains to <var>root</var>, unless the
   * receiver is itself a root.
   *
   * @param root The new root object.
   */
  final void setRoot(@Nullable RootObject root) {
    PropertyObject child;

    // A root object never takes another root, and recursion stops at objects that already have
    // this root.
    if ( this.root != root && this.root != this ) {
      this.root = root;
      // Listeners hear of the root change before the children are updated.
      this.propertyDidChange(rootProperty);

      for ( CollectionProperty<PropertyObject, ? extends PropertyObject> property
          : propertyClass.collectionProperties ) {
        for ( child = property.getFirst(this); child != null; child = child.nextSibling )
          child.setRoot(root);
      }

      for ( ObjectProperty<PropertyObject, ? extends PropertyObject> property
          : propertyClass.objectProperties )
        if ( (child = property.get(this)) != null )
          child.setRoot(root);
    }
  }

  /**
   * Bits in flagMask are locked on this object: they are neither changed here nor passed to
   * children. Children are only visited when a value actually changes. Example: current 0101,
   * flags 0011 and values 0010 with no mask gives 0110.
   */
  final void combineFlags(int flags, int values) {
    flags &= ~this.flagMask;

    if ( flags != 0 ) {
      int oldValues, newValues;

      oldValues = this.flagValues;
      newValues = oldValues & ~flags;
      newValues |= values & flags;

      if ( oldValues != newValues ) {
        this.flagValues = newValues;
        this.propagateToChildren(flags, values);
      }
    }
  }

  final void propagateFlags(int flags) {
    int oldValues, newValues;
    PropertyObject container;

    // Bits are only set and only moved upward, ignoring flagMask. The walk stops at the first
    // container that already has them all, on the assumption that its ancestors have them too.
    for ( container = this; container != null; container = container.container ) {
      oldValues = container.flagValues;
      newValues = oldValues | flags;

      if ( oldValues != newValues )
        container.flagValues = newValues;
      else
        break;
    }
  }

  final void propagateToChildren(int flags, int values) {
    PropertyObject propertyObject;

    for ( CollectionProperty<PropertyObject, ? extends PropertyObject> collectionProperty :
        propertyClass.collectionProperties ) {
      for ( propertyObject = collectionProperty.getFirst(this); propertyObject != null;
          propertyObject = propertyObject.nextSibling )
        propertyObject.combineFlags(flags, values);
    }

    for ( ObjectProperty<PropertyObject, ? extends PropertyObject> objectProperty :
        propertyClass.objectProperties ) {
      if ( (propertyObject = objectProperty.get(this)) != null )
        propertyObject.combineFlags(flags, values);
    }
  }

  boolean testFlag(int slot, int flag) {
    boolean value;

    // Slots 0 to 3 select flags0 to flags3; any other slot throws IllegalStateException.
    switch ( slot ) {
    case 0:
      value = (this.flags0 & flag) != 0;
      break;
    case 1:
      value = (this.flags1 & flag) != 0;
      break;
    case 2:
      value = (this.flags2 & flag) != 0;
      break;
    case 3:
      value = (this.flags3 & flag) != 0;
      break;
    default:
      throw new IllegalStateException();
    }

    return value;
  }

  boolean clearFlagBits(int slot, int flag) {
    int oldFlags, newFlags;
    boolean didClear = true;

    switch ( slot ) {
    // This returns true only if at least one of the bits was set before.
    case 0: didClear = (newFlags = (oldFlags = this.flags0) & ~flag) != oldFlags; this.flags0 = newFlags; break;
    case 1: didClear = (newFlags = (oldFlags = this.flags1) & ~flag) != oldFlags; this.flags1 = newFlags; break;
    case 2: didClear = (newFlags = (oldFlags = this.flags2) & ~flag) != oldFlags; this.flags2 = newFlags; break;
    case 3: didClear = (newFlags = (oldFlags = this.flags3) & ~flag) != oldFlags; this.flags3 = newFlags; break;
    default:
      throw new IllegalStateException();
    }

    return didClear;
  }

  void setFlagBits(int slot, int flag) {
    switch ( slot ) {
    case 0: this.flags0 |= flag; break;
    case 1: this.flags1 |= flag; break;
    case 2: this.flags2 |= flag; break;
    case 3: this.flags3 |= flag; break;
    default:
      throw new IllegalStateException();
    }
  }

  /**
   * Only the first match is removed; it is returned detached, or null is returned when there is no
   * match.
   */
  @Nullable
  PropertyValue removeBinding(@Nonnull Property property) {
    PropertyValue binding, previousBinding;

    previousBinding = null;
    for ( binding = this.bindings; binding != null; binding = binding.next ) {
      if ( binding.property == property ) {
        if ( previousBinding == null )
          this.bindings = binding.next;
        else
          previousBinding.next = binding.next;

        binding.next = null;

        break;
      }

      previousBinding = binding;
    }

    return binding;
  }

  @Nullable
  PropertyValue findBinding(@Nonnull Property property) {
    for ( PropertyValue binding = this.bindings; binding != null; binding = binding.next ) {
      if ( binding.property == property ) {
        return binding;
      }
    }

    return null;
  }

  /**
   * This prepends without checking for duplicates, so findBinding sees the most recent binding for
   * a property.
   */
  void addBinding(@Nonnull PropertyValue binding) {
    binding.next = this.bindings;
    this.bindings = binding;
  }
}
