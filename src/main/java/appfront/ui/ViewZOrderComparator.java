/*
 * Comparator that orders views by the z coordinate of their root layer's position, lowest first.
 */
package appfront.ui;

import java.util.Comparator;

class ViewZOrderComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        return compareViews((View) object1, (View) object2);
    }

    public int compareViews(View view1, View view2) {
        float z1 = view1.getRootLayer().getPosition().z();
        float z2 = view2.getRootLayer().getPosition().z();
        // A result of 0 comes back whenever neither value is less, which covers equal values and
        // also any NaN.
        return (z1 < z2) ? -1 : ((z2 < z1) ? 1 : 0);
    }
}
