package com.belravan.util;

/**
 * A string that equals a String or another CaseInsensitiveString
 * of the same letters in any case.
 */
public final class CaseInsensitiveString
{
    private final String value;

    public CaseInsensitiveString(String value)
    {
        this.value = value;
    }

    public boolean equals(Object o)
    {
        if (o instanceof CaseInsensitiveString)
        {
            o = ((CaseInsensitiveString) o).value;
        }
        return (o instanceof String) && this.value != null && this.value.equalsIgnoreCase((String) o);
    }

    public int hashCode()
    {
        return (this.value == null) ? 0 : this.value.toLowerCase().hashCode();
    }

    public String toString()
    {
        return this.value;
    }
}
