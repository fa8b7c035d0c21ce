package appfront.property;

/**
 * Marks an object as the root of a property object hierarchy.
 */
public interface RootObject {
}
