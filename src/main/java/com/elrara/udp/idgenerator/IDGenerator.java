/*
 * Hands out process-wide sequence numbers from static counters guarded by the class lock, each
 * wrapping back to 1 before it reaches its type's maximum. The static counters start at 0, so the
 * first nextLongID call returns 1. Constructing an instance resets every counter to 1, so the next
 * ID after that is 2.
 */
package com.elrara.udp.idgenerator;

public class IDGenerator 
{
	
    private static long  longID;
	private static int   intID;
	private static short shortID;
	private static int	 int6ID;
	public  static final int MAX_INT6 = 1000000;

	public IDGenerator()
	{
		longID  =  1L;
		intID   =  1;
		shortID =  1;
		int6ID  =  1;
	}

	//最大值为Long.MAX_VALUE - 1
	synchronized public static long nextLongID()
	{
		longID++;
				
		if( longID >= Long.MAX_VALUE ) 
			longID = 1;
			
		return longID;
	}

	synchronized public static int nextInt6ID( int prefix )
	{
		int6ID++;
				
		if( int6ID >= MAX_INT6 ) 
			int6ID = 1;
			
		// Example: prefix 3 with counter 42 gives 3*1000000 + 42 = 3000042; the counter runs from
		// 1 to 999999, so the prefix occupies the leading digits.
		int ret = prefix * MAX_INT6 + int6ID;

		return ret;
	}

	//最大值为Integer.MAX_VALUE - 1
	synchronized public static int nextIntID()
	{
		intID++;

		if( intID >= Integer.MAX_VALUE )
			intID = 1;

		return intID;
	}

	//最大值为Short.MAX_VALUE - 1
	synchronized public static int nextShortID()
	{
		shortID++;

		if( shortID >= Short.MAX_VALUE )
			shortID = 1;

		return shortID;
	}

}
