package belrano.computer_keybord_shortcut.builder;

/**
 * A request with a limit and the policy it was built with.
 */
final class DefaultRequest implements Request {
    final int limit;
    final RequestPolicy policy;

    DefaultRequest(int limit, RequestPolicy policy) {
        this.limit = limit;
        this.policy = policy;
    }
}
