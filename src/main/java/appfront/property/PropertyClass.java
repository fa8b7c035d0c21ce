package appfront.property;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.ListUtils;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.TransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PropertyClass extends AdaptableObject {

  @Nonnull final List<Property> propertyList, attachedPropertyList;
  @Nonnull final Property[] propertyArray;
  @Nonnull final CollectionProperty<PropertyObject, ? extends PropertyObject>[] collectionProperties;
  @Nonnull final ObjectProperty<PropertyObject, ? extends PropertyObject>[] objectProperties;
  @Nonnull final Map<String, Property> propertyMap, attachedPropertyMap;
  @Nonnull final TransactionListener[] adapters;
  @Nonnull final Property[] declaredProperties;

  /**
   * This builds the per-class tables. Each declared property must supply a TransactionListener
   * adapter, and every name must be unique after read-only view substitution; otherwise
   * IllegalStateException is thrown. Attached properties only get the view substitution and the
   * name check.
   */
  PropertyClass(@Nonnull Property[] declaredProperties, @Nonnull Property[] declaredAttachedProperties) {
    Property property;
    @Nullable Property[] mutatedDeclaredProperties, mutatedDeclaredAttachedProperties;
    HashMap<String, Property> propertyMap, attachedPropertyMap;
    TransactionListener[] adapters;
    List<Property> defaultValueProperties;
    List<CollectionProperty<?, ?>> collectionPropertyList;
    List<ObjectProperty<?, ?>> objectPropertyList;
    CollectionProperty<PropertyObject, ? extends PropertyObject>[] collectionProperties;
    ObjectProperty<PropertyObject, ? extends PropertyObject>[] objectProperties;

    adapters = new TransactionListener[declaredProperties.length];

    propertyMap = new HashMap<>(declaredProperties.length);
    attachedPropertyMap = new HashMap<>(declaredAttachedProperties.length);

    defaultValueProperties = new ArrayList<>();

    collectionPropertyList = new ArrayList<>();
    objectPropertyList = new ArrayList<>();

    mutatedDeclaredProperties = null;
    mutatedDeclaredAttachedProperties = null;

    for ( int i = 0, n = declaredProperties.length; i < n; ++i ) {
      property = declaredProperties[i];

      if ( property.isDefaultValue() )
        defaultValueProperties.add(property);
      // Contained properties must be collection or object properties, because these two kinds are
      // what setRoot and flag propagation walk.
      if ( property.isContainment() ) {
        if ( property instanceof CollectionProperty<?, ?> )
          collectionPropertyList.add((CollectionProperty<?, ?>)property);
        else if ( property instanceof ObjectProperty<?, ?> )
          objectPropertyList.add((ObjectProperty<?, ?>)property);
        else
          throw new IllegalStateException();
      }

      // adapters is indexed like declaredProperties, so slot i of one belongs to slot i of the
      // other.
      adapters[i] = property.getAdapter(TransactionListener.class);
      if ( adapters[i] == null )
        throw new IllegalStateException();

      // A property with a read-only view is exposed through the view in the lists and maps.
      if ( property.readOnlyView != null ) {
        property = property.getReadOnlyView();

        // The copy is made only on the first substitution; entries before i are unchanged and are
        // copied as they are. Example: a view at index 2 copies entries 0 and 1, then stores from
        // index 2 on.
        if ( mutatedDeclaredProperties == null ) {
          mutatedDeclaredProperties = new Property[declaredProperties.length];

          System.arraycopy(declaredProperties, 0, mutatedDeclaredProperties, 0, i);
        }
      }

      if ( mutatedDeclaredProperties != null )
        mutatedDeclaredProperties[i] = property;

      // The map is keyed by the exposed name, which may be the view's name.
      if ( propertyMap.put(property.getName(), property) != null )
        throw new IllegalStateException();
    }

    for ( int i = 0, n = declaredAttachedProperties.length; i < n; ++i ) {
      property = declaredAttachedProperties[i];

      if ( property.readOnlyView != null ) {
        property = property.getReadOnlyView();

        if ( mutatedDeclaredAttachedProperties == null ) {
          mutatedDeclaredAttachedProperties = new Property[declaredAttachedProperties.length];

          System.arraycopy(declaredAttachedProperties, 0, mutatedDeclaredAttachedProperties, 0, i);
        }
      }

      if ( mutatedDeclaredAttachedProperties != null )
        mutatedDeclaredAttachedProperties[i] = property;

      if ( attachedPropertyMap.put(property.getName(), property) != null )
        throw new IllegalStateException();
    }

    collectionProperties = collectionPropertyList.toArray(new CollectionProperty[collectionPropertyList.size()]);
    collectionProperties = Preconditions.checkNotNull(collectionProperties);

    objectProperties = objectPropertyList.toArray(new ObjectProperty[objectPropertyList.size()]);
    objectProperties = Preconditions.checkNotNull(objectProperties);

    this.propertyList = Preconditions.checkNotNull(ListUtils.asList(
        mutatedDeclaredProperties != null ? mutatedDeclaredProperties : declaredProperties));
    this.attachedPropertyList = Preconditions.checkNotNull(ListUtils.asList(
        mutatedDeclaredAttachedProperties != null
        ? mutatedDeclaredAttachedProperties
        : declaredAttachedProperties));
    // This holds only the properties that report isDefaultValue; the PropertyObject constructor
    // applies them to each new instance.
    this.propertyArray = Preconditions.checkNotNull(
        defaultValueProperties.toArray(new Property[defaultValueProperties.size()]));
    this.collectionProperties = collectionProperties;
    this.objectProperties = objectProperties;
    this.propertyMap = propertyMap;
    this.attachedPropertyMap = attachedPropertyMap;
    this.adapters = adapters;
    // This array is kept without view substitution, unlike propertyList; matchesSlot compares
    // against it.
    this.declaredProperties = declaredProperties;
  }

  /**
   * Returns the `Property` that represents the property identified by <var>property</var>, or
   * <var>null</var> if this class does not contain such a property.
   *
   * @param property The name of the property to return.
   *
   * @return The `Property` that represents the property identified by <var>property</var>, or
   *     <var>null</var> if this class does not contain such a property.
   */
  @Nullable
  public Property getProperty(@Nonnull String property) {
    return propertyMap.get(property);
  }

  /**
   * Returns an immutable list of the declared properties in this class.
   *
   * @return An immutable list of the declared properties in this class.
   */
  // Public API
  @Nonnull
  public List<Property> getProperties() {
    return this.propertyList;
  }

  /**
   * Returns the `Property` that represents the attached property identified by <var>property</var>,
   * or <var>null</var> if this class does not contain such a property.
   *
   * @param property The name of the attached property to return.
   *
   * @return The `Property` that represents the attached property identified by <var>property</var>,
   *     or <var>null</var> if this class does not contain such a property.
   */
  // Public API
  @Nullable
  public Property getAttachedProperty(@Nonnull String property) {
    return attachedPropertyMap.get(property);
  }

  /**
   * Returns an immutable list of the declared attached properties for this class.
   *
   * @return An immutable list of the declared attached properties for this class.
   */
  // Public API
  @Nonnull
  public List<Property> getAttachedProperties() {
    return this.attachedPropertyList;
  }

  @Override
  @Nullable
  public <T> T getAdapter(@Nonnull Class<T> protocol) {
    // This returns the internal adapters array itself, indexed by declared slot.
    if ( protocol == TransactionListener[].class )
      return protocol.cast(adapters);
    return super.getAdapter(protocol);
  }
}
