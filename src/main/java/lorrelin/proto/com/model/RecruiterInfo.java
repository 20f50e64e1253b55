/*
 * Account record like CompanyAccount, but with a permissions string list and companies as a list.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 主要是用于处理在获取用户信息的接口，返回的一些特殊情况
 */

public class RecruiterInfo extends BaseModel {

    private static final long serialVersionUID = -5907930702040750159L;

    public int id;

    public String title;

    public String mobile;

    public String email_address;

    public String photo;

    public String first_name;

    public String last_name;

    /**
     * A list here, where CompanyAccount holds a single Company.
     */
    public List<Company> company;

    public int status;

    /**
     * The JSON key public maps to the boolean _public.
     */
    @SerializedName("public")
    public boolean _public;

    public List<Role> roles;
    
    public List<String> permissions;
}
