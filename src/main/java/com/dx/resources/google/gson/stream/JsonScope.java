package com.dx.resources.google.gson.stream;

/**
 * Lexical scoping elements within a JSON reader or writer.
 * 在JSON读取或写入程序中的词法作用域元素。
 */
enum JsonScope {
    /** An array with no elements requires no separators or newlines before it is closed.
     * 没有元素的数组在关闭之前不需要分隔符或换行符。
     * */
    EMPTY_ARRAY,

    /** A array with at least one value requires a comma and newline before
     * the next element.
     * 至少一个值的数组需要在下一个元素之前使用逗号和换行符。
     * */
    NONEMPTY_ARRAY,

    /** An object with no name/value pairs requires no separators or newlines
     * before it is closed.
     * 没有名称/值对的对象在关闭之前不需要分隔符或换行符。
     * */
    EMPTY_OBJECT,

    /** An object whose most recent element is a key. The next element must
     * be a value.
     * 最新元素为键的对象。下一个元素必须是值。
     * */
    DANGLING_NAME,

    /** An object with at least one name/value pair requires a comma and
     * newline before the next element.
     * 具有至少一个名称/值对的对象在下一个元素之前需要逗号和换行符。
     * */
    NONEMPTY_OBJECT,

    /** No object or array has been started.
     * 没有开始对象或数组。
     * */
    EMPTY_DOCUMENT,

    /** A document with at an array or object.
     * 包含数组或对象的文档。
     * */
    NONEMPTY_DOCUMENT,

    /** A document that's been closed and cannot be accessed.
     * 已关闭且无法访问的文档。
     * */
    CLOSED,
}
