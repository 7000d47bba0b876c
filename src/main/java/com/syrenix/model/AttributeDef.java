/*
 * Pairs a kind code with a value. The constructors box a single int, float or boolean into
 * objectValue, or pass an Object array through to arrayValue. A primitive int array is copied into
 * arrayValue element by element. A constructor without a value stores Boolean.TRUE.
 */
package com.syrenix.model;

import com.syrenix.util.ArrayUtil;


public class AttributeDef
{
	/**
	 * FLAG_1 to FLAG_9 are consecutive codes, not single bits: FLAG_3 equals FLAG_1 | FLAG_2.
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 3;

	public static final int FLAG_4 = 4;
	public static final int FLAG_5 = 5;
	public static final int FLAG_6 = 6;
	public static final int FLAG_7 = 7;
	public static final int FLAG_8 = 8;
	public static final int FLAG_9 = 9;
	
	/**
	 * From here on each constant is one bit, 0x10 up to 0x800000.
	 */
	public static final int FLAG_16 = 0x10;
	public static final int FLAG_32 = 0x20;
	public static final int FLAG_64 = 0x40;
	public static final int FLAG_128 = 0x80;

	public static final int FLAG_256 = 0x0100;
	public static final int FLAG_512 = 0x0200;
	public static final int FLAG_1024 = 0x0400;
	public static final int FLAG_2048 = 0x0800;

	public static final int FLAG_4096 = 0x1000;
	public static final int FLAG_8192 = 0x2000;
	public static final int FLAG_16384 = 0x4000;
	public static final int FLAG_32768 = 0x8000;

	public static final int FLAG_65536 = 0x010000;
	public static final int FLAG_131072 = 0x020000;
	public static final int FLAG_262144 = 0x040000;
	public static final int FLAG_524288 = 0x080000;

	public static final int FLAG_1048576 = 0x100000;
	public static final int FLAG_2097152 = 0x200000;
	public static final int FLAG_4194304 = 0x400000;
	public static final int FLAG_8388608 = 0x800000;
	
	public int kind;
	/**
	 * Each constructor fills only one of objectValue and arrayValue; the other stays null.
	 */
	public Object objectValue = null;
	public Object[] arrayValue = null;
	
	public AttributeDef(int kind)
	{
		this.kind = kind;
		this.objectValue = Boolean.TRUE;
	}	
	
	public AttributeDef(int kind, Object value)
	{
		this.kind = kind;
		this.objectValue = value;
	}	
	
	public AttributeDef(int kind, int value)
	{
		this.kind = kind;
		this.objectValue = ArrayUtil.toInteger(value);
	}

	public AttributeDef(int kind, float value)
	{
		this.kind = kind;
		this.objectValue = new Float(value);
	}
	
	public AttributeDef(int kind, boolean value)
	{
		this.kind = kind;
		this.objectValue = value ? Boolean.TRUE : Boolean.FALSE;
	}	
	
	public AttributeDef(int kind, Object[] values)
	{
		this.kind = kind;
		this.arrayValue = values;
	}
	
	/**
	 * Walks the array from its last index down to 0. An empty array yields an empty arrayValue,
	 * and a null one fails on values.length.
	 */
	public AttributeDef(int kind, int[] values)
	{
		this.kind = kind;
		this.arrayValue = new Object[values.length];
		int i = values.length;
		while(--i >= 0)
		{
			this.arrayValue[i] = ArrayUtil.toInteger(values[i]);
		}		
	}	
}
