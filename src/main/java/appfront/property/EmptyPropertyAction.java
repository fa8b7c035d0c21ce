package appfront.property;

/**
 * Action that does nothing.
 */
class EmptyPropertyAction extends PropertyAction {
    /**
     * Deliberately empty; no animation runs for the change.
     */
    @Override
    public void executeAnimation(PropertyObject holder, String key) {
    }
}
