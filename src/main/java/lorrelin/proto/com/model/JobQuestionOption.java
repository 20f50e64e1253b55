/*
 * One selectable option: an int id and its description text.
 */
package lorrelin.proto.com.model;

import java.io.Serializable;

public class JobQuestionOption implements Serializable {

    public int id;

    public String description;
}
