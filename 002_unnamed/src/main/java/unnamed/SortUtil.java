/*
 * Insertion helpers for arrays kept in ascending order with free space at the end. insertSorted
 * places an object into a null-terminated array using a Comparator. insertSortedInt places a key,
 * and its value in a parallel array, into the first size slots of two int arrays. Both find the
 * first element greater than the new one and shift it and everything after it one slot right, so
 * equal elements keep their insertion order.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

public final class SortUtil
{
    private SortUtil()
    {
    }

    public static boolean insertSorted(final Object newValue, final Object[] sortedValues, final Comparator comparator)
    {
        // The last slot must be empty, since shifting may move an element into it.
        Remix.remixAssert(sortedValues[sortedValues.length - 1] == null, "SortUtil.insert(): no room in sorted array");

        if(Remix.assertionsEnabled())
        {
            // This check adds a full pass over the array, so it runs only when assertions are
            // enabled.
            for(int i = 0; i < sortedValues.length - 1 && sortedValues[i] != null && sortedValues[i + 1] != null; i++)
            {
                Remix.remixAssert(comparator.compare(sortedValues[i], sortedValues[i + 1]) <= 0, "SortUtil.insert(Object): not sorted");
            }
        }

        for(int i = 0; i < sortedValues.length; i++)
        {
            if(sortedValues[i] == null)
            {
                sortedValues[i] = newValue;
                break;
            }
            else if(comparator.compare(sortedValues[i], newValue) <= 0)
            {
                continue;
            }
            else
            {
                // Carries each displaced element forward: inserting 3 into [1, 4, 5, null] writes
                // 3 at index 1, then 4 at index 2 and 5 at index 3.
                Object current = newValue;

                int j = i;

                while(sortedValues[j] != null)
                {
                    Object old = sortedValues[j];
                    sortedValues[j] = current;
                    current = old;
                    j++;
                }

                sortedValues[j] = current;
                break;
            }
        }

        // True when the array has just become full, so no further insert fits.
        return sortedValues[sortedValues.length - 1] != null;
    }

    public static int insertSortedInt(final int newKey, final int[] keys, final int newValue, final int[] values, final int size)
    {
        Remix.remixAssert(size < keys.length, "SortUtil.insert(int): no room in sorted array");

        if(Remix.assertionsEnabled())
        {
            for(int i = 0; i < size - 1; i++)
            {
                Remix.remixAssert(keys[i] <= keys[i + 1], "SortUtil.insert(int): not sorted");
            }
        }

        int i = 0;

        for(; i < keys.length; i++)
        {
            int key = keys[i];

            if(i >= size)
            {
                keys[i] = newKey;
                values[i] = newValue;
                break;
            }
            else if(key <= newKey)
            {
                continue;
            }
            else
            {
                int currentKey = newKey;
                int currentValue = newValue;

                int j = i;

                for(; j < size; j++)
                {
                    int oldKey = keys[j];
                    int oldValue = values[j];
                    keys[j] = currentKey;
                    values[j] = currentValue;
                    currentKey = oldKey;
                    currentValue = oldValue;
                }

                keys[j] = currentKey;
                values[j] = currentValue;
                break;
            }
        }

        // Returns the index where newKey landed; keys and values then each hold size + 1 entries.
        return i;
    }

    /** Orders two values for insertSorted: negative, zero or positive. */
    public interface Comparator
    {
        int compare(Object a, Object b);
    }
}
