package by.briretor.kakuro.adapter;

import android.content.Context;

import org.andengine.entity.shape.RectangularShape;

/**
 * Adapter for AndEngine components
 * @param <T> types of data items
 *
 */
public abstract class BaseAdapter<T> {
    /**
     * Holds the given array itself, not a copy; subclasses index into it by position.
     */
    protected final T[] items;

    public BaseAdapter(T[] items) {
        this.items = items;
    }

    /**
     * Positions must lie in 0 to items.length - 1, or the array access throws.
     */
    protected T getItem(int i) {
        return items[i];
    }

    public abstract int getCount();

    public abstract RectangularShape getView(Context context, int position, RectangularShape sprite);
}
