// Stand-in for AppCompat's TintTypedArray: styled attributes read through the context's theme.
package styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class StyledAttributes {
    public final TypedArray array;

    private StyledAttributes(TypedArray array) {
        this.array = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        return new StyledAttributes(context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0));
    }

    /**
     * Reads the array directly, unlike TintTypedArray, which first resolves the resource id
     * through AppCompatResources.
     */
    public ColorStateList getColorStateList(int index) {
        return array.getColorStateList(index);
    }

    public void recycle() {
        array.recycle();
    }
}
