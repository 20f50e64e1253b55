/*
 * Reports one flag telling whether the current user may create jobs.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class CurrentPermissionVO extends BaseModel {

	public boolean has_create_job_permission;
}
