package com.ea.sdk;

/**
 * A mutable string, filled in place like a StringBuffer, that SDKUtils can measure and draw with
 * the current bitmap font.
 *
 * Placeholders: "{n}", where n is a decimal index (e.g. "You earned {0} and spent {1}."), marks
 * where replace() puts params[n]. replaceFirst() fills the first placeholder found, whatever its
 * index. Text in braces that is not all digits is ordinary text.
 */
public class SDKString
{
    /**
     *	The characters; only the first count are part of the string.
     */
    char[] value;

    /**
     * The string's length; value.length is only the capacity and may be larger.
     */
    int count;

    /**
     * Creates an empty string.
     */
    public SDKString()
    {
        // Capacity 16, length 0.
        value = new char[16];
    }

    /**
     * Creates a string holding the characters of s.
     */
    public SDKString(String s)
    {
        // s must not be null; s.length() throws on it.
        count = s.length();
        value = new char[count];
        s.getChars(0, count, value, 0);
    }

    /**
     * Creates a string of the given length, all '\0', with room for capacity characters before it
     * has to grow.
     */
    public SDKString(int capacity, int length)
    {
        // Capacity is never below length; e.g. (4, 10) gives 10 slots. New char arrays start as
        // '\0'.
        value = new char[capacity > length ? capacity : length];
        count = length;
    }

    public int length()
    {
        return count;
    }

    /**
     * @throws IndexOutOfBoundsException when index is not below length()
     */
    public char charAt(int index)
    {
        if (index < 0 || index >= count)
        {
            throw new IndexOutOfBoundsException("index " + index + ", length " + count);
        }
        return value[index];
    }

    /**
     * @throws IndexOutOfBoundsException when index is not below length()
     */
    public void setCharAt(int index, char ch)
    {
        if (index < 0 || index >= count)
        {
            throw new IndexOutOfBoundsException("index " + index + ", length " + count);
        }
        value[index] = ch;
    }

    /**
     * Cuts the string to newLength characters, or grows it with '\0' characters.
     */
    public void setLength(int newLength)
    {
        if (newLength < 0)
        {
            throw new IndexOutOfBoundsException("length " + newLength);
        }
        ensureCapacity(newLength);
        // Characters past count may still hold text cut off earlier, so they are cleared.
        for (int i = count; i < newLength; i++)
        {
            value[i] = '\0';
        }
        count = newLength;
    }

    /**
     * Returns a new string with every placeholder "{n}" replaced by params[n]. A placeholder whose
     * index has no non-null param is kept as it is. This string is not changed.
     */
    public SDKString replace(SDKString[] params)
    {
        // Capacity count is only a starting guess; append grows it.
        SDKString ret = new SDKString(count, 0);
        int i = 0;
        while (i < count)
        {
            int end = placeholderEnd(i);
            if (end > 0)
            {
                int index = placeholderIndex(i, end);
                // A placeholder with no usable param falls through and its '{' is copied as plain
                // text; e.g. "{5}" with two params stays "{5}".
                if (params != null && index >= 0 && index < params.length && params[index] != null)
                {
                    ret.append(params[index].value, 0, params[index].count);
                    // Jumps past the whole placeholder, so the inserted param is never scanned for
                    // placeholders.
                    i = end;
                    continue;
                }
            }
            ret.append(value, i, 1);
            i++;
        }
        return ret;
    }

    /**
     * Returns a new string with the first placeholder "{n}" replaced by s. This string is not
     * changed.
     */
    public SDKString replaceFirst(SDKString s)
    {
        return replaceFirst(s.value, s.count);
    }

    /**
     * Returns a new string with the first placeholder "{n}" replaced by s. This string is not
     * changed.
     */
    public SDKString replaceFirst(String s)
    {
        return replaceFirst(s.toCharArray(), s.length());
    }

    /**
     * Compares the strings character by character, as String.compareTo does.
     * @return 0 when equal, negative when this string sorts first, positive otherwise
     */
    public int compareTo(SDKString other)
    {
        int n = count < other.count ? count : other.count;
        for (int i = 0; i < n; i++)
        {
            if (value[i] != other.value[i])
            {
                // Difference of the first unequal characters; e.g. 'a' against 'b' gives -1.
                return value[i] - other.value[i];
            }
        }
        // On a common prefix, the shorter string sorts first; e.g. "ab" against "abc" gives -1.
        return count - other.count;
    }

    public String toString()
    {
        return new String(value, 0, count);
    }

    /**
     * Replaces the contents with the characters of s.
     */
    void set(String s)
    {
        // Capacity only grows; a shorter s leaves the array as it was.
        int n = s.length();
        ensureCapacity(n);
        s.getChars(0, n, value, 0);
        count = n;
    }

    private SDKString replaceFirst(char[] chars, int len)
    {
        // Always room enough: the placeholder replaced is at least 3 characters.
        SDKString ret = new SDKString(count + len, 0);
        for (int i = 0; i < count; i++)
        {
            int end = placeholderEnd(i);
            if (end > 0)
            {
                ret.append(chars, 0, len);
                // The rest is copied unchanged, later placeholders included.
                ret.append(value, end, count - end);
                return ret;
            }
            ret.append(value, i, 1);
        }
        return ret;
    }

    /**
     * Returns the index just past the placeholder "{digits}" starting at from, or -1 when none
     * starts there.
     */
    private int placeholderEnd(int from)
    {
        if (value[from] != '{')
        {
            return -1;
        }
        int i = from + 1;
        while (i < count && value[i] >= '0' && value[i] <= '9')
        {
            i++;
        }
        // Rejects "{}" with no digits, a "{12" that runs to the end, and "{1a}".
        if (i == from + 1 || i >= count || value[i] != '}')
        {
            return -1;
        }
        return i + 1;
    }

    private int placeholderIndex(int from, int end)
    {
        int index = 0;
        for (int i = from + 1; i < end - 1; i++)
        {
            // Decimal digits accumulate; e.g. "{12}" gives 1 * 10 + 2 = 12.
            index = index * 10 + (value[i] - '0');
        }
        return index;
    }

    private void append(char[] chars, int offset, int len)
    {
        ensureCapacity(count + len);
        System.arraycopy(chars, offset, value, count, len);
        count += len;
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity > value.length)
        {
            // Doubles plus 2, e.g. 16 to 34, or takes the request when that is larger.
            int newCapacity = value.length * 2 + 2;
            char[] newValue = new char[newCapacity > capacity ? newCapacity : capacity];
            // Only the first count characters are kept.
            System.arraycopy(value, 0, newValue, 0, count);
            value = newValue;
        }
    }
}
