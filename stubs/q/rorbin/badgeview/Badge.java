/*
 * Stand-in for the BadgeView library (not served for this code), under the names the app calls:
 * b(int) sets the gravity of the badge over its target, a(boolean) whether it casts a shadow,
 * a(View) binds it to the target, a(String) and a(int) set what it shows (no text, or a number
 * of 0, hides it). Each returns the badge.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge b(int gravity);

    Badge a(boolean showShadow);

    Badge a(View target);

    Badge a(String text);

    Badge a(int number);
}
