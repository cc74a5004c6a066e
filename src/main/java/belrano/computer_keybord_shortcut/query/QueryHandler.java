/*
 * Callback that receives a query builder of any concrete type to apply its own filters.
 */
package belrano.computer_keybord_shortcut.query;

public interface QueryHandler {
    void handle(QueryBuilder<?> query);
}
