/*
 * Event arguments for a property-did-change notification that carry the Property given at
 * construction.
 */
package appfront.property;

class PropertyEventArgs extends PropertyDidChangeEventArgs {
    final Property property;

    PropertyEventArgs(Property property) {
        this.property = property;
    }

    @Override
    public Property getProperty() {
        return this.property;
    }
}
