package com.dx.resources.google.gson.stream;

/**
 * A structure, name, or value type in a JSON-encoded string.
 * 结构，名称，或JSON编码的字符串值类型。
 */
public enum JsonToken {

    /**
     * The opening of a JSON array. Written using {@link JsonWriter#beginArray}
     * and read using {@link JsonReader#beginArray}.
     * JSON阵列的开头。使用beginArray编写和使用beginArray读取。
     */
    BEGIN_ARRAY,

    /**
     * The closing of a JSON array. Written using {@link JsonWriter#endArray}
     * and read using {@link JsonReader#endArray}.
     * JSON数组关闭。使用endArray编写和使用endArray读取。
     */
    END_ARRAY,

    /**
     * The opening of a JSON object. Written using {@link JsonWriter#beginObject}
     * and read using {@link JsonReader#beginObject}.
     * JSON对象的开头。使用beginObject编写和使用beginObject读取。
     */
    BEGIN_OBJECT,

    /**
     * The closing of a JSON object. Written using {@link JsonWriter#endObject}
     * and read using {@link JsonReader#endObject}.
     * JSON对象的关闭。使用endObject编写和使用endObject读取。
     */
    END_OBJECT,

    /**
     * A JSON property name. Within objects, tokens alternate between names and
     * their values. Written using {@link JsonWriter#name} and read using {@link
     * JsonReader#nextName}
     * JSON属性名称。在对象中，交替使用名称和它们的值。使用name编写和使用nextName读取。
     */
    NAME,

    /**
     * A JSON string.
     * JSON字符串。
     */
    STRING,

    /**
     * A JSON number represented in this API by a Java {@code double}, {@code
     * long}, or {@code int}.
     * 一个JSON数字表示在这个API Java double，long或int。
     */
    NUMBER,

    /**
     * A JSON {@code true} or {@code false}.
     * 一个JSON为真或假。
     */
    BOOLEAN,

    /**
     * A JSON {@code null}.
     * 为空
     */
    NULL,

    /**
     * The end of the JSON stream. This sentinel value is returned by {@link
     * JsonReader#peek()} to signal that the JSON-encoded value has no more
     * tokens.
     * JSON流的结尾。这个标记值是由JsonReader peek()返回，表示JSON编码的值没有更多的个令牌。
     */
    END_DOCUMENT
}
