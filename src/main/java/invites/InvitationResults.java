package invites;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the result of an invitation screen: the ids of the invitations sent, none when it was
 * cancelled.
 */
public class InvitationResults {
	public static final String EXTRA_INVITATION_IDS = "invitation_ids";

	public static String[] getInvitationIds(int resultCode, Intent data) {
		String[] ids = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
		return ids != null ? ids : new String[0];
	}
}
