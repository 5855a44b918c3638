/*
 * Tags the kind of a stored value with an int code: 0 for other, and 1 to 6 for string, integer,
 * boolean, long, float and HashSet. fromCode turns a code back into one of the seven shared
 * instances, and typeOf picks one from a value's runtime class. toString takes its text from the
 * NAMES table.
 */
package cn.jiguang.android;

import java.io.Serializable;
import java.util.HashSet;

final class ValueType
  implements Serializable
{
  /**
   * Index 0 is the message for a bad code; toString maps codes to the other indices out of order,
   * for example code 1 to index 2.
   */
  private static final String[] NAMES;
  static ValueType BOOLEAN;
  static ValueType FLOAT;
  static ValueType HASH_SET;
  static ValueType INTEGER;
  static ValueType LONG;
  static ValueType OTHER;
  static ValueType STRING;
  int code;
  
  static
  {
    String[] arrayOfString = new String[8];
    arrayOfString[0] = "".intern();
    arrayOfString[1] = "".intern();
    arrayOfString[2] = "".intern();
    arrayOfString[3] = "".intern();
    arrayOfString[4] = "".intern();
    arrayOfString[5] = "".intern();
    arrayOfString[6] = "".intern();
    arrayOfString[7] = "".intern();
    NAMES = arrayOfString;
    // All seven tags are created once here, so fromCode(t.code) returns t itself for each of them.
    STRING = new ValueType(1);
    INTEGER = new ValueType(2);
    BOOLEAN = new ValueType(3);
    LONG = new ValueType(4);
    FLOAT = new ValueType(5);
    HASH_SET = new ValueType(6);
    OTHER = new ValueType(0);
  }
  
  private ValueType(int code)
  {
    this.code = code;
  }
  
  public static ValueType fromCode(int code)
  {
    switch (code)
    {
    // Any code outside 0 to 6, such as 7 or -1, throws.
    default: 
      throw new IllegalArgumentException(NAMES[0]);
    case 0: 
      return OTHER;
    case 1: 
      return STRING;
    case 2: 
      return INTEGER;
    case 3: 
      return BOOLEAN;
    case 4: 
      return LONG;
    case 5: 
      return FLOAT;
    case 6: 
      return HASH_SET;
    }
  }
  
  // Picks the type matching the runtime class of the value
  static ValueType typeOf(Serializable value)
  {
    // A null value matches none of the checks and becomes OTHER.
    if (value instanceof String) {
      return STRING;
    }
    if (value instanceof Integer) {
      return INTEGER;
    }
    if (value instanceof Boolean) {
      return BOOLEAN;
    }
    if (value instanceof Long) {
      return LONG;
    }
    if (value instanceof Float) {
      return FLOAT;
    }
    // The instanceof test also accepts subclasses such as LinkedHashSet.
    if (value instanceof HashSet) {
      return HASH_SET;
    }
    // A ValueType passed as the value is returned unchanged.
    if (value instanceof ValueType) {
      return (ValueType)value;
    }
    return OTHER;
  }
  
  public final String toString()
  {
    switch (this.code)
    {
    default: 
      return super.toString();
    case 0: 
      return NAMES[7];
    case 1: 
      return NAMES[2];
    case 4: 
      return NAMES[1];
    case 2: 
      return NAMES[4];
    case 5: 
      return NAMES[5];
    case 3: 
      return NAMES[6];
    case 6: 
      return NAMES[3];
    }
  }
}
