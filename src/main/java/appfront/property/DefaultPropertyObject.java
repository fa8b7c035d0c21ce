/*
 * A concrete PropertyObject subclass that adds no members of its own.
 */
package appfront.property;

class DefaultPropertyObject extends PropertyObject {
}
