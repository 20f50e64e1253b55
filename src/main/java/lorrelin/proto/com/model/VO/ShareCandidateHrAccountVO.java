/*
 * Wraps a hrAccounts list of ShareCandidateHrAccount entries, with no count field.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.ShareCandidateHrAccount;

import java.util.List;

public class ShareCandidateHrAccountVO extends BaseModel {

	public List<ShareCandidateHrAccount> hrAccounts;


}
