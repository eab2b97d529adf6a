// Stand-in for AppCompat's TintInfo: the tint list and mode that a view gives its drawable.
package tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class ImageTint {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
}
