package unnamed;

/** Stand-in for an HTTP library type that RequestHandler only names. */
public class Cancellable {
}
