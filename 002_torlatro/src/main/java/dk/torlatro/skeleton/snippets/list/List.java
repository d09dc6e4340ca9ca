package dk.torlatro.skeleton.snippets.list;

public class List
{

    // Store the values in an array.
    // Expand the size of this array as needed.

    private Object[] mData; // Array
    static int DEFAULT_SIZE = 4;
    static int DEFAULT_GROW = 4;
    private int mIndex; // Pointer to the last element
    private int mSize;

    // Constructor
    // Default size of 4 elements
    public List()
    {
        mData = new Object [ DEFAULT_SIZE];
        mIndex = - 1;
        mSize = 0;
    }

    // Contructor - Users provides the size
    // This will limit the re-sizing
    public List(int startingSize)
    {
        mData = new Object [ startingSize];
        mIndex = - 1;
        mSize = 0;
    }

    // Append the object after the last element
    // Resize the array if needed.
    public void add(Object object)
    {
        mIndex ++ ;
        mSize ++ ;

        // Need to resize.
        // Create a new array, copy the original, overwrite the array pointer
        if (mIndex >= mData.length)
        {
            // The array grows by a fixed 4 slots at a time, not by doubling, so many appends copy
            // often.
            Object [] tmp = new Object [ mData.length + DEFAULT_GROW];

            for (int i = 0; i < mData.length; i ++ )
            {
                tmp [ i] = mData [ i] ;
                mData [ i] = null;
            }

            mData = null;

            mData = tmp;
        }

        mData [ mIndex] = object;
    }

    /**
     * Shifts elements from index upward by one; index must be between 0 and size() inclusive, or
     * the array access fails.
     */
    public void insertAt(int index, Object object)
    {
        mIndex ++ ;
        mSize ++ ;

        // Need to resize.
        // Create a new array, copy the original, overwrite the array pointer
        if (mIndex >= mData.length)
        {
            Object [] tmp = new Object [ mData.length + DEFAULT_GROW];

            for (int i = 0; i < mData.length; i ++ )
            {
                tmp [ i] = mData [ i] ;
                mData [ i] = null;
            }

            mData = null;

            mData = tmp;
        }

        for (int i = mIndex; i > index; i -- )
        {
            mData [ i] = mData [ i - 1];
        }

        mData [ index] = object;
    }

    // Remove the element at the index and shift the later ones down
    public void removeElementAt(int index)
    {
        // Index must be below size(); after the shift, the last old slot still holds a reference
        // to the final element.
        mData [ index] = null;
        for (int i = index; i < mSize - 1; i ++ )
        {
            mData [ i] = mData [ i + 1];
        }

        mIndex -- ;
        mSize -- ;
    }

    // Reset everything back to defaults
    public void clear()
    {
        mIndex = - 1;
        mSize = 0;
        for ( int i = 0; i < mData.length; i ++ )
        {
            mData [ i] = null;
        }
    }

    // Return the element at the index location
    public Object elementAt(int index)
    {
        // No bounds check against size(); indexes between size() and capacity return null or stale
        // entries.
        return mData [ index] ;
    }

    // Set the element at the index location
    public void setElementAt(int index, Object object)
    {
        mData [ index] = object;
    }

    // Are there any elements in the list?
    public boolean isEmpty()
    {
        return (mSize == 0) ;
    }

    // How many elements are in the list?
    public int size()
    {
        return mSize;
    }
}
