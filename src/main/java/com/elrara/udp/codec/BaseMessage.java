/*
 * Gives every message a code, an auto-assigned sequence number and a creation timestamp, and
 * serialises these three fields in two ways. The text form writes each field as its numeric key,
 * DELIMITER_TAG1, the value and DELIMITER_TAG2. decode(String) walks such pairs and hands each one
 * to setValue, which subclasses can extend for further keys. The binary form writes tagged fields
 * through BinaryOutStream, and decodeMessage parses bytes into a BinaryInStream that calls back
 * into decode(BinaryInStream). getCode reads only the code from a text message without building an
 * object.
 */
package com.elrara.udp.codec;

import com.elrara.udp.idgenerator.IDGenerator;
import com.elrara.udp.nbr.BinaryCodecInterface;
import com.elrara.udp.nbr.BinaryInStream;
import com.elrara.udp.nbr.BinaryOutStream;
import com.elrara.udp.nbr.Dumper;
import com.elrara.udp.pml.CodecException;

public class BaseMessage implements BinaryCodecInterface {
	public final static String	DEFAULT_CHARSET = "UTF-8";
	
	/* 基础数据类型无效值定义 */
	public final static byte    BYTE_INVALID   = Byte.MIN_VALUE;    //byte类型无效值为-128
	public final static short   SHORT_INVALID  = Short.MIN_VALUE;   //short类型无效值为-32768
	public final static int     INT_INVALID    = Integer.MIN_VALUE; //int类型无效值为-2147483648
	public final static long    LONG_INVALID   = Long.MIN_VALUE;   //long类型无效值为-2^63
	
	final public static String DELIMITER_TAG1 = String.valueOf((char)5);
	final public static String DELIMITER_TAG2 = String.valueOf((char)6);
	final public static String DELIMITER_TAG3 = String.valueOf((char)7);
	final public static String DELIMITER_TAG4 = String.valueOf((char)8);
	final public static String DELIMITER_TAG5 = String.valueOf((char)11);
	
	/**
	 * 2*1024*1024 = 2097152 bytes; the field is not final, so it can be reassigned at runtime.
	 */
	public static int	MESSAGE_MAX_LEN = 2*1024*1024;      //信息包的最大长度
	
	//编解码字段的键
	public final static byte    KEY_CODE   = 0;
	public final static byte    KEY_SNO    = 1;
	public final static byte    KEY_STAMP  = 2;
	
	public byte     code  = BYTE_INVALID;  //消息编码
	/**
	 * Field initialisers run before the constructor body, so each new instance takes the next ID
	 * from IDGenerator and the current time in milliseconds, including one that is about to be
	 * decoded; decoding then overwrites these values.
	 */
	public long     sno   = IDGenerator.nextLongID();//消息序号（自动生成）
	public long     stamp = System.currentTimeMillis(); //时间戳

	//构造函数(必须提供消息编码)
	public BaseMessage(byte code) {
		this.code     = code;
	}

	/** console or log string for dumping the message. */
	public String toString()
	{
		Dumper d = new Dumper();
		dump(d);
		return d.toString();
	}

	/**
	 * Example: code 3, sno 7 and stamp 100 give "0", TAG1, "3", TAG2, "1", TAG1, "7", TAG2, "2",
	 * TAG1, "100", TAG2, all concatenated in that order.
	 */
	public String encode()
	{
		StringBuffer strBuffer = new StringBuffer(64);
		
		strBuffer.append( String.valueOf(KEY_CODE) ).append( DELIMITER_TAG1 ).append( this.code ).append( DELIMITER_TAG2 );
		strBuffer.append( String.valueOf(KEY_SNO)  ).append( DELIMITER_TAG1 ).append( this.sno  ).append( DELIMITER_TAG2 );
		strBuffer.append( String.valueOf(KEY_STAMP)).append( DELIMITER_TAG1 ).append( this.stamp).append( DELIMITER_TAG2 );
		return strBuffer.toString();
	}

	public void decode(String msg)
	{         
		if( msg == null )
			return;
		
		String  key, val;
		int     fromIndex = 0, toIndex;
		
		do {
			// Each pass reads one key up to TAG1; when no further TAG1 exists, the rest of the
			// string is ignored and decoding ends.
			toIndex = msg.indexOf( DELIMITER_TAG1, fromIndex ); //key结束位置(与key-val一一对应)		
			if( toIndex == -1 )
				return;
 
			key = msg.substring( fromIndex, toIndex );

			fromIndex = ++toIndex;
			toIndex   = msg.indexOf( DELIMITER_TAG2, fromIndex ); //val结束位置

			// A pair without a closing TAG2 is not applied, and the next pass searches for TAG1
			// from just after the key. An empty value is passed on as "".
			if( toIndex != -1) {//get val
				if( fromIndex == toIndex )
					val = "";
				else
					val = msg.substring(fromIndex, toIndex);		
					
				if( key!=null && val!=null )
					setValue( key, val );				
				// Steps past TAG2 so the next pass starts at the following key; the loop ends once
				// this reaches the end of the string.
				fromIndex = ++toIndex;
			}
			
		}while( fromIndex < msg.length() );
	}

	/**
	 * Returns true for the three keys handled here and false for any other key; decode ignores the
	 * result. A key or value that is not a number, including an empty value, makes parseByte or
	 * parseLong throw NumberFormatException, which propagates out of decode.
	 */
	protected boolean setValue( String key, String val )
	{
		boolean  ret = true;
		
		switch( Byte.parseByte(key) )
		{
			case KEY_CODE:
				this.code  = Byte.parseByte(val);
				break;

			case KEY_SNO:
				this.sno  = Long.parseLong(val);
				break;

			case KEY_STAMP:
				this.stamp  = Long.parseLong(val);
				break;

			default:
				ret = false;
				break;
		}	
		return ret;
	}
	
	//子类如果有变长成员，须实现此函数，在函数中调用成员类的clear
	public void clear()
	{
	} 

    /** 从报文中提取指令号 */
    public static byte getCode( String msg )
    {
       byte    cmdID = -1;
       // Finds "0" followed by TAG1, then takes the characters between the next TAG1 and the next
       // TAG2. Example: a message beginning "0", TAG1, "12", TAG2 yields 12. It returns -1 when
       // the key or its closing TAG2 is missing.
       String  key = String.valueOf( KEY_CODE ) + DELIMITER_TAG1;
       int     fromIndex = 0, toIndex;
       String  strVal = "";
       
       toIndex = msg.indexOf( key, fromIndex );
       
       if( toIndex != -1 ) {//key存在
    	   fromIndex = toIndex;
    	   fromIndex = msg.indexOf( DELIMITER_TAG1, fromIndex );
    	   toIndex   = msg.indexOf( DELIMITER_TAG2, fromIndex );
    	   
    	   if( toIndex != -1 )
    	      strVal = msg.substring( fromIndex+1, toIndex );
	   }
       
       if( strVal.length() > 0 )
          cmdID = Byte.parseByte(strVal);
       
       return cmdID;
    }

	/**
	 * Only sno and stamp are read back, so code keeps the value given to the constructor. Each
	 * read passes the current field as the default, so a tag absent from the input leaves that
	 * field unchanged.
	 */
	public void decode(BinaryInStream _is ) throws CodecException
	{
		sno                = _is.read( KEY_SNO,    sno   );
	    stamp              = _is.read( KEY_STAMP,  stamp );
	}
	
	/**
	 * Writes code, sno and stamp under tags 0, 1 and 2, the same numbers the text form uses as
	 * keys.
	 */
	public void encode(BinaryOutStream _os)
	{
		_os.write( KEY_CODE,     code  );
        _os.write( KEY_SNO,      sno   );
		_os.write( KEY_STAMP,    stamp );
	}

	public void dump(Dumper _d)
	{
		_d.write("code", code);
		_d.write("sno", sno);
		_d.write("stamp", stamp);
	}

	/**
	 * The BinaryInStream constructor parses the whole array into a value tree first; read(this)
	 * then runs this object's decode(BinaryInStream) against that tree.
	 */
	public void decodeMessage( byte[] bytes ) throws CodecException
	{
		BinaryInStream  _is = new BinaryInStream( bytes );

		_is.read(this);
	}
	
	/**
	 * Passes this object to the stream's write and returns the stream's accumulated bytes.
	 */
	public byte[] encodeMessage()
	{
		BinaryOutStream  os = new BinaryOutStream();
		os.write(this);
		return os.getBytes();
	}
	
	//是否不需要重发
	public boolean no_resend()
	{
		return false;
	}
}
