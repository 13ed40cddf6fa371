/*
 * Declares the callbacks a handler implements, each taking one request or response type. The
 * nested classes form one inheritance chain from Message through Request, ConnectedRequest,
 * ResponseCore, ResponseBase and BodyResponse to ErrorResponse, each adding fields. An object
 * further down the chain carries every field above it and can be passed to any method that takes
 * an ancestor type. RequestBuilder pairs each setter with a getter, and its setters return the
 * builder so calls can be chained.
 */
package unnamed;

public interface RequestHandler {

  boolean isSupported(ConnectedRequest request);

  Cancellable createResponse(Request request);

  void handleResponse(BodyResponse response);

  void handleError(ErrorResponse errorResponse);

  void handleRequest(ResponseCore response);

  void handleResult(ResponseBase response);

  void handleEvent(Message message);

  interface RequestBuilder {
    RequestBuilder setTransport(DataSink transport);
    DataSink getTransport();
    RequestBuilder setProtocolName(String protocol);
    String protocol();
    AsyncSocket socket();
    RequestBuilder setStatusCode(int statusCode);
    int getStatusCode();
    RequestBuilder setBody(DataEmitter body);
    DataEmitter getBody();
    RequestBuilder setMessage(String message);
    String message();
    RequestBuilder setHeaders(Headers headers);
    Headers getHeaders();
  }

  class Message {
    public AsyncHttpRequest request;
    /**
     * Initialised when the object is built, so state is never null unless it is reassigned.
     */
    public UntypedHashtable state = new UntypedHashtable();
  }

  class ErrorResponse extends BodyResponse {
    /**
     * Carries the failure alongside the inherited body, socket, builder and request fields.
     */
    public Exception exception;
  }

  class BodyResponse extends ResponseBase {
    public DataEmitter body;
  }

  class ResponseBase extends ResponseCore {
  }

  class ResponseCore extends ConnectedRequest {
  }

  class ConnectedRequest extends Request {
    public AsyncSocket socket;
    public RequestBuilder builder;
    public CompletedCallback receiveHeadersCallback;
    public CompletedCallback sendHeadersCallback;
  }

  class Request extends Message {
    public String protocol;
    public ConnectCallback connectCallback;
    public Cancellable socketCancellable;
  }

}
