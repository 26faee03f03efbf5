/*
 * Checked exception that carries an error code alongside its message.
 */
package cn.com.dorrario.android.obj;

public class PayloadException extends Exception {
    /**
     * 错误码
     */
    private String code;

    private String detail;

    public PayloadException(String message) {
        super(message);
        // With this constructor the code is the same text as the message.
        code = message;

    }

    public PayloadException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * 获取错误码
     */
    public String getCode() {
        return code;
    }
}
