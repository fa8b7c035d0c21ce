/*
 * Describes typed properties that are registered against PropertyObject subclasses, and hands out
 * concrete kinds through static register factories: stored, attached, float, boolean, collection
 * and void. A tree of registries mirrors the owner class hierarchy. It gives each non-attached
 * property a slot index that counts across the whole hierarchy, and that index becomes a word and
 * bit pair which isSet tests on the holder. Registries are created lazily under one global lock. A
 * registry freezes when its PropertyClass is first built, and building a subclass's class builds,
 * and so freezes, every ancestor. So all properties of a class must be registered before its
 * descriptor or any subclass's index is asked for. A writable property may carry a read-only view
 * that shares its slot and flag bit.
 */
package appfront.property;

import appfront.animation.AnimationObject;
import appfront.math.Filter;
import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.AnimationPropertyDelegate;
import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.TransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class Property extends AdaptableObject {

	/**
	 * Guards the registries map and all registry state; getRegistry and
	 * PropertyRegistry.getPropertyClass are reached only from inside synchronized blocks on it.
	 */
	@Nonnull private static final Object lock = new Object();
	/**
	 * Registry for PropertyObject itself; it has no parent and ends the chain that getRegistry
	 * walks up the superclasses.
	 */
	@Nonnull private static final PropertyRegistry<PropertyObject> rootRegistry =
			new PropertyRegistry<PropertyObject>(null);
	/**
	 * Registry for every other owner class, filled lazily by getRegistry; a plain HashMap, so it
	 * is touched only under lock.
	 */
	@Nonnull private static final Map<Class<?>, PropertyRegistry<?>> registries = new HashMap<>();
	
	/**
	 * Collects the properties one owner class declares and links to the registry of its
	 * superclass, so indices and descriptors cover the whole hierarchy.
	 */
	private static class PropertyRegistry<O extends PropertyObject> {
		
		@Nullable private final PropertyRegistry<? super O> parent;
		@Nullable private PropertyClass propertyClass;
		@Nonnull private final List<Property> properties = new ArrayList<>();
		@Nonnull private final List<Property> attachedProperties = new ArrayList<>();
		/**
		 * Set by the first build; after that addProperty throws, so a class's property set is
		 * fixed once its descriptor exists.
		 */
		private boolean frozen;
		
		PropertyRegistry(@Nullable PropertyRegistry<? super O> parent) {
			this.parent = parent;
		}
		
		/**
		 * Builds the descriptor lazily and caches it, so buildPropertyClass runs at most once per
		 * registry and its frozen assertion holds.
		 */
		@Nonnull
		PropertyClass getPropertyClass() {
			PropertyClass existing = propertyClass;
			if (existing == null) {
				propertyClass = existing = buildPropertyClass();
			}
			return existing;
		}
		
		// Builds the class descriptor once, inheriting the parent's properties; no more
		// properties can be added afterwards.
		@Nonnull
		@CheckReturnValue
		private PropertyClass buildPropertyClass() {
			assert !frozen;
			frozen = true;
			Property[] declaredProperties;
			Property[] attachedPropertiesArray;
			PropertyRegistry<? super O> parent = this.parent;
			if (parent == null) {
				declaredProperties = new Property[properties.size()];
				properties.toArray(declaredProperties);
				
				attachedPropertiesArray = new Property[attachedProperties.size()];
				attachedProperties.toArray(attachedPropertiesArray);
			} else {
				// Asking for the parent's class freezes the parent too, and it may recursively
				// build every ancestor.
				PropertyClass parentClass = parent.getPropertyClass();
				Property[] parentDeclaredProperties = parentClass.declaredProperties;
				
				declaredProperties = new Property[parentDeclaredProperties.length + properties.size()];
				// The parent's entries come first and this class's follow in registration order;
				// attached ones get the same treatment below.
				System.arraycopy(parentDeclaredProperties, 0, declaredProperties, 0, parentDeclaredProperties.length);
				System.arraycopy(properties.toArray(), 0, declaredProperties, parentDeclaredProperties.length,
						properties.size());
				
				List<Property> parentAttachedProperties = parentClass.getAttachedProperties();
				attachedPropertiesArray = new Property[parentAttachedProperties.size() + attachedProperties.size()];
				parentAttachedProperties.toArray(attachedPropertiesArray);
				System.arraycopy(attachedProperties.toArray(), 0, attachedPropertiesArray, parentAttachedProperties.size(),
						attachedProperties.size());
			}
			return new PropertyClass(declaredProperties, attachedPropertiesArray);
		}
		
		/**
		 * Next free slot in the hierarchy: the parent's full property count plus this class's own.
		 * For example, with 3 properties inherited and 2 declared here, it returns 5. Because it
		 * calls the parent's getPropertyClass, registering any property on a subclass freezes the
		 * parent.
		 */
		int getIndexCount() {
			PropertyRegistry<? super O> parent = this.parent;
			int result = (parent == null) ? 0 : parent.getPropertyClass().getProperties().size();
			return result + properties.size();
		}

		/**
		 * Throws IllegalStateException once frozen. Attached and non-attached properties are kept
		 * in separate lists because only the non-attached ones use slot indices.
		 */
		void addProperty(Property property) {
			if (frozen || property.isReadOnly()) {
				throw new IllegalStateException();
			}
			if (property.isAttached()) {
				attachedProperties.add(property);
			} else {
				properties.add(property);
			}
		}
		
	}
	
	/**
	 * Per-property listener that getAdapter returns when the metadata supplies none.
	 */
	final TransactionListener defaultAdapter = new PropertyTransactionListener(this);
	@Nonnull final String name;
	@Nonnull final Class<?> propertyType;
	@Nonnull final Class<? extends PropertyObject> ownerType;
	/**
	 * For attached properties these three fields are all -1, because attached values are found by
	 * binding rather than by slot.
	 */
	@Nonnegative final int localIndex;
	@Nonnegative final int maskIndex;
	@Nonnegative final int mask;
	final boolean attached;
	final boolean containment;
	final boolean collection;
	@Nullable final PropertyMetadata typeMetadata;
	final boolean animatable;
	final boolean readOnly;
	/**
	 * Non-null on a writable property built with a view, where it points to that view; on a view
	 * it points back to the writable property.
	 */
	@Nullable final Property readOnlyView;
	/**
	 * The view when one exists, otherwise this property itself.
	 */
	@Nonnull final Property viewOrSelf;
	
	/**
	 * Created lazily by getChangedEventArgs and reused for every change notification of this
	 * property.
	 */
	private PropertyDidChangeEventArgs changedEventArgs;

	/**
	 * Validates the shape before touching any registry. The owner must be a PropertyObject
	 * subclass, collection and containment types must not be primitive, and containment types must
	 * themselves be PropertyObject subclasses. Each violation throws IllegalStateException.
	 */
	Property(@Nonnull String name, @Nonnull Class<?> propertyType,
			@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata,
			boolean attached, boolean hasReadOnlyView, boolean containment, boolean collection)
	{
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(propertyType);
		Preconditions.checkNotNull(ownerType);
		if (!ClassUtils.isSubclassOf(PropertyObject.class, ownerType)) {
			throw new IllegalStateException();
		}
		if (collection && (propertyType.isPrimitive())) {
			throw new IllegalStateException();
		}
		if (containment && (propertyType.isPrimitive())) {
			throw new IllegalStateException();
		}
		if (containment && !ClassUtils.isSubclassOf(PropertyObject.class, propertyType)) {
			throw new IllegalStateException();
		}
		// Registry lookup, index assignment and registration have to happen under the lock
		// together, or two properties could take the same slot.
		synchronized (lock) {
			PropertyRegistry<?> registry = getRegistry(ownerType);
			
			this.name = name;
			this.propertyType = propertyType;
			this.ownerType = ownerType;
			if (attached) {
				localIndex = -1;
				maskIndex = -1;
				mask = -1;
			} else {
				// Word index and bit mask of this property's "is set" flag
				localIndex = registry.getIndexCount();
				// localIndex 37 gives maskIndex 37 >> 5 = 1 and mask 1 << (37 & 31) = 32, so slot
				// 37 is bit 5 of word 1.
				maskIndex = localIndex >> 5;
				mask = 1 << (localIndex & 0x1f);
			}
			this.attached = attached;
			this.containment = containment;
			this.collection = collection;
			this.typeMetadata = typeMetadata;
			this.animatable = ClassUtils.isSubclassOf(AnimationObject.class, propertyType);
			
			// At most 128 non-attached properties per class hierarchy
			if (localIndex >= 0x80) {
				throw new IllegalStateException();
			}

			// At this point readOnly still holds its default false; the copy constructor used for
			// views never calls this, so registries hold only writable properties.
			registry.addProperty(this);
			Filter.IDENTITY.getAdapter(null);
			this.readOnly = false;
			// createReadOnlyView runs while this constructor is still executing, so a subclass
			// override sees only the fields assigned above, not fields its own constructor sets
			// later.
			if (hasReadOnlyView) {
				viewOrSelf = createReadOnlyView();
				this.readOnlyView = viewOrSelf;
			} else {
				viewOrSelf = this;
				this.readOnlyView = null;
			}
		}
	}
	
	/**
	 * Builds a read-only view that copies the index, mask and flags of the writable property, so
	 * both test the same flag bit. It is not added to any registry and takes no lock.
	 */
	Property(@Nonnull Property writable) {
		this.name = writable.name;
		this.propertyType = writable.propertyType;
		this.ownerType = writable.ownerType;
		this.localIndex = writable.localIndex;
		this.maskIndex = writable.maskIndex;
		this.mask = writable.mask;
		this.attached = writable.attached;
		this.containment = writable.containment;
		this.collection = writable.collection;
		this.typeMetadata = writable.typeMetadata;
		this.animatable = writable.animatable;
		this.readOnly = true;
		this.readOnlyView = writable;
		this.viewOrSelf = this;
	}
	
	/**
	 * For TransactionListener, it prefers a listener from the metadata and falls back to
	 * defaultAdapter, so the result is never null for that type. AnimationPropertyDelegate comes
	 * only from the metadata and goes to the superclass when there is no metadata. The unchecked
	 * cast is safe only because each branch returns an instance of the requested type.
	 */
	@SuppressWarnings("unchecked")
	@Override @Nullable public <T> T getAdapter(@Nonnull Class<T> adapter) {
		final Object result;
		if (adapter == TransactionListener.class) {
			if (typeMetadata != null) {
				TransactionListener listener = typeMetadata.getAdapter(TransactionListener.class);
				if (listener != null) {
					result = listener;
				} else {
					result = defaultAdapter;
				}
			} else {
				result = defaultAdapter;
			}
		} else if (adapter == AnimationPropertyDelegate.class && typeMetadata != null) {
			result = typeMetadata.getAdapter(AnimationPropertyDelegate.class);
		} else {
			result = super.getAdapter(adapter);
		}
		return (T) result;
	}
	
	abstract void applyDefault(@Nonnull PropertyObject propertyObject);
	abstract void copyValue(@Nonnull PropertyObject source, @Nonnull PropertyObject target);
	abstract boolean isDefaultValue();
	
	@Nonnull abstract Property createReadOnlyView();
	
	/**
	 * Attached properties fit any holder; non-attached ones need the holder's slot at localIndex
	 * to match this property.
	 */
	public boolean checkHolder(@Nonnull PropertyObject propertyObject) {
		return attached || propertyObject.matchesSlot(localIndex, this);
	}
	
	/**
	 * Same test as checkHolder, but it throws UnsupportedOperationException instead of returning
	 * false.
	 */
	public void verifyHolder(@Nonnull PropertyObject propertyObject) {
		if (!attached && !propertyObject.matchesSlot(localIndex, this)) {
			throw new UnsupportedOperationException();
		}
	}
	
	public abstract boolean checkValue(@Nullable Object value);
	
	@Nonnull public String getName() { return name; }
	@Nonnull public Class<? extends PropertyObject> getOwnerType() { return ownerType; }
	@Nonnull public Class<?> getPropertyType() { return propertyType; }
	@Nonnegative public int getLocalIndex() { return localIndex; }
	public boolean isAttached() { return attached; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isContainment() { return containment; }
	public boolean isCollection() { return collection; }
	
	/**
	 * Both overloads ignore their argument and return the type-wide metadata.
	 */
	@Nullable public PropertyMetadata getMetadata(@Nonnull PropertyObject propertyObject) {
		return typeMetadata;
	}

	@Nullable public PropertyMetadata getMetadata(@Nonnull PropertyClass propertyClass) {
		return typeMetadata;
	}
	
	/**
	 * Attached properties count as set when the holder has a binding for them. Non-attached ones
	 * need both a slot match and the flag bit, for example word 1 and mask 32 for slot 37.
	 */
	public boolean isSet(@Nonnull PropertyObject propertyObject) {
		if (attached) {
			return propertyObject.findBinding(this) != null;
		} else {
			return propertyObject.matchesSlot(localIndex, this) && propertyObject.testFlag(maskIndex, mask);
		}
	}
	
	/**
	 * Throws when no view exists. A writable property returns its view, and a view returns itself
	 * because its readOnlyView points back to the writable one, so calling it on either gives the
	 * same view.
	 */
	@Nonnull public Property getReadOnlyView() {
		Property result = this;
		Property readOnlyView = this.readOnlyView;
		if (readOnlyView == null) {
			throw new UnsupportedOperationException();
		}
		if (!readOnly) {
			result = readOnlyView;
		}
		return result;
	}
	
	@Nonnull final Property getViewOrSelf() { return viewOrSelf; }
	
	/**
	 * Lazy and unsynchronized; the first caller creates the single shared instance.
	 */
	@Nonnull PropertyDidChangeEventArgs getChangedEventArgs() {
		if (changedEventArgs == null) {
			changedEventArgs = new PropertyEventArgs(this);
		}
		assert changedEventArgs != null;
		return changedEventArgs;
	}
	
	/**
	 * In each register factory, the non-attached variants take a storage for the owner's value,
	 * while the attached variants take none and are typed to any PropertyObject owner.
	 */
	@Nonnull
	public static <O extends PropertyObject,V> ObjectProperty<O,V> registerObject(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, false, false, false, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectProperty<PropertyObject,V> registerObjectAttached(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, false, false, false, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V> ObjectProperty<O,V> registerObjectReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, true, false, false, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectProperty<PropertyObject,V> registerObjectAttachedReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, true, false, false, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V> ObjectPropertyNonnull<O,V> registerObjectNonnull(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, false, false, true, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectPropertyNonnull<PropertyObject,V> registerObjectNonnullAttached(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, false, false, true, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V> ObjectPropertyNonnull<O,V> registerObjectNonnullReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, true, false, true, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectPropertyNonnull<PropertyObject,V> registerObjectNonnullAttachedReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, true, false, true, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V> ObjectProperty<O,V> registerContainmentObject(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, false, true, false, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectProperty<PropertyObject,V> registerContainmentObjectAttached(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, false, true, false, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V> ObjectProperty<O,V> registerContainmentObjectReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new StoredProperty<>(name, propertyType, ownerType, typeMetadata, true, true, false, storage,
				valueValidator);
	}
	
	@Nonnull
	public static <V> ObjectProperty<PropertyObject,V> registerContainmentObjectAttachedReadOnly(@Nonnull String name,
			@Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new HierarchicalObjectProperty<>(name, propertyType, ownerType, typeMetadata, true, true, false, valueValidator);
	}
	
	/**
	 * Collection factories require element types that are PropertyObject subclasses; the attached
	 * variants pass a null storage.
	 */
	@Nonnull
	public static <O extends PropertyObject,V extends PropertyObject> CollectionProperty<O,V>
		registerContainmentCollection(@Nonnull String name, @Nonnull Class<V> propertyType,
				@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
				@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new ObjectCollectionProperty<>(name, propertyType, ownerType, typeMetadata, false, false, storage, valueValidator);
	}
	
	@Nonnull
	public static <V extends PropertyObject> CollectionProperty<PropertyObject,V>
		registerContainmentCollectionAttached(@Nonnull String name, @Nonnull Class<V> propertyType,
				@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata,
				@Nullable ObjectValueValidator<V> valueValidator)
	{
		return new ObjectCollectionProperty<>(name, propertyType, ownerType, typeMetadata, true, false, null, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject,V extends PropertyObject> CollectionProperty<O,V>
		registerContainmentCollectionReadOnly(@Nonnull String name, @Nonnull Class<V> propertyType,
				@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
				@Nonnull ObjectValueStorage<O,V> storage, @Nullable ObjectValueValidator<V> valueValidator)
	{
		return new ObjectCollectionProperty<>(name, propertyType, ownerType, typeMetadata, false, true, storage, valueValidator);
	}
	
	@Nonnull
	public static <V extends PropertyObject> CollectionProperty<PropertyObject,V>
		registerContainmentCollectionAttachedReadOnly(@Nonnull String name, @Nonnull Class<V> propertyType,
				@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata,
				@Nullable ObjectValueValidator<V> valueValidator)
	{
		return new ObjectCollectionProperty<>(name, propertyType, ownerType, typeMetadata, true, true, null, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject> FloatProperty<O> registerFloat(@Nonnull String name,
			@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull FloatValueStorage<O> storage, @Nullable FloatValueValidator valueValidator)
	{
		return new StorageFloatProperty<>(name, ownerType, typeMetadata, false, storage, valueValidator);
	}
	
	@Nonnull
	public static FloatProperty<PropertyObject> registerFloatAttached(@Nonnull String name,
			@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nullable FloatValueValidator valueValidator)
	{
		return new SimpleFloatProperty(name, ownerType, typeMetadata, false, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject> FloatProperty<O> registerFloatReadOnly(@Nonnull String name,
			@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nonnull FloatValueStorage<O> storage, @Nullable FloatValueValidator valueValidator)
	{
		return new StorageFloatProperty<>(name, ownerType, typeMetadata, true, storage, valueValidator);
	}
	
	@Nonnull
	public static FloatProperty<PropertyObject> registerFloatAttachedReadOnly(@Nonnull String name,
			@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata,
			@Nullable FloatValueValidator valueValidator)
	{
		return new SimpleFloatProperty(name, ownerType, typeMetadata, true, valueValidator);
	}
	
	@Nonnull
	public static <O extends PropertyObject> BooleanProperty<O> registerBoolean(@Nonnull String name,
			@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata, @Nonnull BooleanValueStorage<O> storage)
	{
		return new StoredBooleanProperty<>(name, ownerType, typeMetadata, false, storage);
	}
	
	@Nonnull
	public static BooleanProperty<PropertyObject> registerBooleanAttached(@Nonnull String name,
			@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata)
	{
		return new BooleanDefaultProperty(name, ownerType, typeMetadata, false);
	}
	
	@Nonnull
	public static <O extends PropertyObject> BooleanProperty<O> registerBooleanReadOnly(@Nonnull String name,
			@Nonnull Class<O> ownerType, @Nullable PropertyMetadata typeMetadata, @Nonnull BooleanValueStorage<O> storage)
	{
		return new StoredBooleanProperty<>(name, ownerType, typeMetadata, true, storage);
	}
	
	@Nonnull
	public static BooleanProperty<PropertyObject> registerBooleanAttachedReadOnly(@Nonnull String name,
			@Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata)
	{
		return new BooleanDefaultProperty(name, ownerType, typeMetadata, true);
	}
	
	@Nonnull
	public static Property registerVoid(@Nonnull String name, @Nonnull Class<? extends PropertyObject> ownerType,
			@Nullable PropertyMetadata typeMetadata)
	{
		return new NullProperty(name, ownerType, typeMetadata);
	}
	
	/**
	 * Takes the lock because getRegistry may add to the map and building the descriptor freezes
	 * registries.
	 */
	@Nonnull static PropertyClass getPropertyClass(@Nonnull Class<? extends PropertyObject> ownerType) {
		synchronized (lock) {
			return getRegistry(ownerType).getPropertyClass();
		}
	}
	
	/**
	 * Throws IllegalArgumentException for non-PropertyObject classes. Otherwise it returns the
	 * root for PropertyObject, or finds or creates the registry for a subclass, and callers must
	 * hold lock.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Nonnull
	private static <O extends PropertyObject> PropertyRegistry<O> getRegistry(@Nonnull Class<O> ownerType) {
		if (!ClassUtils.isSubclassOf(PropertyObject.class, ownerType)) {
			throw new IllegalArgumentException();
		}
		PropertyRegistry<O> result;
		if (ownerType == PropertyObject.class) {
			result = (PropertyRegistry<O>) rootRegistry;
		} else {
			result = (PropertyRegistry<O>) registries.get(ownerType);
			if (result == null) {
				// Recurses up getSuperclass until it reaches PropertyObject, creating any missing
				// ancestor registries first so the parent link is always set.
				result = new PropertyRegistry<O>((PropertyRegistry) getRegistry((Class) ownerType.getSuperclass()));
				registries.put(ownerType, result);
			}
		}
		return result;
	}
	
}
