/*
 * Builds a DefaultRequest from the chained limit, which stays 0 unless setLimit runs first, and
 * the fixed DEFAULT policy.
 */
package belrano.computer_keybord_shortcut.builder;

public final class RequestBuilder{
    private int limit;
    private final RequestPolicy policy = RequestPolicy.DEFAULT;

    public final Request build(){
        return new DefaultRequest(limit, policy);
    }

    public final RequestBuilder setLimit(int limit){
        this.limit = limit;
        return this;
    }
}
