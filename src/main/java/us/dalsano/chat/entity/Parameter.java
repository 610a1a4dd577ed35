/*
 * Holds one query name and its value as given, fixed at construction, with no encoding or checks.
 */
package us.dalsano.chat.entity;

/** One name=value pair of a URL's query. */
public class Parameter {

    private final String param;
    private final String value;

    public Parameter(String param, String value) {
        this.param = param;
        this.value = value;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return value;
    }
}
