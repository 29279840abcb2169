/*
 * Envelope for API replies, carrying a code, a status string, a typed data payload and an optional
 * exception with its class and message; Lombok adds getters for the outer fields.
 */
package gr.prilerio.mega.isokratis.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
final public class ApiResponse<T>
{
    @Expose(serialize = false)
    private int code;

    @Expose(serialize = false)
    private String status;

    @Expose(serialize = false)
    private T data;

    @Expose(serialize = false)
    private ExceptionWrapper exception;

    @Override
    public String toString()
    {
        return "ApiResponse{" +
                "code=" + code +
                ", status='" + status + '\'' +
                ", data=" + data +
                ", exception=" + exception +
                '}';
    }

    private static final class ExceptionWrapper
    {
        /**
         * Maps the JSON key "class", a Java keyword, onto exClass.
         */
        @SerializedName("class")
        private String exClass;

        @SerializedName("message")
        private String exMessage;

        @Override
        public String toString()
        {
            return "ExceptionWrapper{" +
                    "exClass='" + exClass + '\'' +
                    ", exMessage='" + exMessage + '\'' +
                    '}';
        }
    }
}
