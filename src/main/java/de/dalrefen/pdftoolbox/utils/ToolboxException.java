/*
 * Wraps a failure as a result code plus a schema Message built from a message code and optional
 * text, so callers can turn it straight into a Result. The text comes from the given string or, in
 * the Throwable-based constructors, from the cause's own message. Extra parameters can be attached
 * afterwards by chaining addParams.
 */
package de.dalrefen.pdftoolbox.utils;

import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.Result;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;

/**
 * Represents an exception during verification, to collect messages which arise during verification.
 */
public class ToolboxException
  extends Exception {

  private ResultCode resultCode;

  private Message message;

  private Object[] params = null;

  public ToolboxException(Throwable e) {
    // Any cause is reported as ERROR with INTERNAL_ERROR.
    this(ResultCode.ERROR, MessageCode.INTERNAL_ERROR, e.getMessage(), e);
  }

  public ToolboxException(ResultCode resultCode, MessageCode messageCode, String message, Throwable e) {
    super(e);

    this.resultCode = resultCode;
    this.message = PDFUtils.newMessage(messageCode, message);
  }

  public ToolboxException(ResultCode resultCode, MessageCode messageCode, String message) {
    this(resultCode, messageCode, message, null);
  }

  public ToolboxException(ResultCode resultCode, MessageCode messageCode) {
    this(resultCode, messageCode, null, null);
  }

  public ToolboxException(ResultCode resultCode, MessageCode messageCode, Throwable e) {
    this(resultCode, messageCode, e.getMessage(), e);
  }

  @Override
  public String getMessage() {
    // Can be null when no text was given, for example through the two-argument constructor.
    return message.getMessageContent();
  }

  public MessageCode getMessageCode() {
    return message.getMessageCode();
  }

  public Message getErrorMessage() {
    return message;
  }

  public ResultCode getResultCode() {
    return resultCode;
  }

  public Result getResult() {
    // A new Result is built on every call, holding the single stored message.
    Result result = new Result();
    result.setResultCode(resultCode);
    result.getMessage().add(message);
    return result;
  }


  public ToolboxException addParams(Object... objects) {
    // Replaces any earlier parameters instead of appending, and keeps the caller's array itself.
    this.params = objects;
    return this;
  }

  public Object[] getParams() {
    // Returns a shallow copy, so callers cannot change the stored array.
    return params == null ? null : params.clone();
  }
}
