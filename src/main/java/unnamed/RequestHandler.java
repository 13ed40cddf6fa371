package unnamed;

/**
 * Lifecycle callbacks for a request. The message types form one chain: Message, Request,
 * ConnectedRequest, ResponseCore, ResponseBase, BodyResponse, ErrorResponse. Each subclass carries
 * every field of the types above it.
 */
public interface RequestHandler {

  boolean isSupported(ConnectedRequest request);

  w90 createResponse(Request request);

  void handleResponse(BodyResponse response);

  void handleError(ErrorResponse errorResponse);

  void handleRequest(ResponseCore response);

  void handleResult(ResponseBase response);

  void handleEvent(Message message);

  /**
   * Every setter returns the same builder, so calls can be chained.
   */
  interface RequestBuilder {
    RequestBuilder setTransport(oy0 transport);
    oy0 getTransport();
    RequestBuilder setProtocolName(String protocol);
    String protocol();
    ji socket();
    RequestBuilder setStatusCode(int statusCode);
    int getStatusCode();
    RequestBuilder setBody(hy0 body);
    hy0 getBody();
    RequestBuilder setMessage(String message);
    String message();
    RequestBuilder setHeaders(wz2 headers);
    wz2 getHeaders();
  }

  class Message {
    public kh connection;
    /**
     * Initialised when the object is built, so headers is never null unless it is reassigned.
     */
    public vf7 headers = new vf7();
  }

  class ErrorResponse extends BodyResponse {
    public Exception exception;
  }

  class BodyResponse extends ResponseBase {
    public hy0 body;
  }

  class ResponseBase extends ResponseCore {
  }

  class ResponseCore extends ConnectedRequest {
  }

  class ConnectedRequest extends Request {
    public ji socket;
    public RequestBuilder builder;
    public un0 inboundHeaders;
    public un0 outboundHeaders;
  }

  class Request extends Message {
    public String protocol;
    public fq0 uri;
    public w90 response;
  }

}
