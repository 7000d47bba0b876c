package com.syrenix.util;

/**
 * Bounded stack; storage is allocated lazily and doubles up to the maximum
 * capacity, further pushes are ignored.
 */
public final class ObjectStack
{
    private int initialCapacity, maxCapacity;
    private Object [] items = null; // items allocated lazily
    private int capacity = 0;
    private int count = 0;
    
    public ObjectStack()
    {
        this(128, 1024);
    }
    
    public ObjectStack(int initial, int maximum)
    {
        initialCapacity = initial;
        maxCapacity = maximum;
    }
    
    public int size()
    {
        return count;
    }
    
    /**
     * Drops the array, so the next push allocates initialCapacity again.
     */
    public void clear()
    {
        items = null;
        capacity = count = 0;
    }
    
    public Object pop()
    {
        // An empty stack pops null.
        return (count > 0) ? items[--count] : null;
    }
    
    /**
     * With the defaults, capacity grows 128, 256, 512, 1024; once 1024 items are held, further
     * pushes are dropped silently. Doubling is capped at the maximum, so 100 and 300 give 100,
     * 200, 300.
     */
    public void push(Object key)
    {
        if (count >= capacity)
        {
            if (capacity >= maxCapacity)
                return;
            
            if (capacity == 0)
                items = new Object[capacity = initialCapacity];
            else
            {
                capacity <<= 1; 
                if (capacity > maxCapacity)
                    capacity = maxCapacity;
                
                Object [] temp = new Object[capacity];
                System.arraycopy(items, 0, temp, 0, count);
                items = temp;
            }
        }
        items[count++] = key;
    }

    // Pool spellings of pop and push, used where the stack serves as a pool of reusable objects.

    public Object take()
    {
        return pop();
    }

    public Object acquire()
    {
        return pop();
    }

    public Object poll()
    {
        return pop();
    }

    public void release(Object item)
    {
        push(item);
    }

    public void put(Object item)
    {
        push(item);
    }

    public void recycle(Object item)
    {
        push(item);
    }
}
