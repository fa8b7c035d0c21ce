/*
 * Listens for transaction changes and copies this property's value from the first transaction
 * object to the second through Property.copyValue, so each change carries the value across.
 */
package appfront.property;

import appfront.animation.TransactionObject;

import com.lanrotro.appfront.TransactionListener;

class PropertyTransactionListener implements TransactionListener {
    final Property property;

    PropertyTransactionListener(Property property) {
        this.property = property;
    }

    @Override
    public void onTransactionChanged(TransactionObject transaction, TransactionObject transaction2) {
        this.property.copyValue(transaction, transaction2);
    }
}
