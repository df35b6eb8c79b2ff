/*
 * Names the activity types the repair vehicle handler accepts, compared ignoring case; any other
 * type is reported failed.
 */
package across.agents.emergency.repair;

public interface RepairVehicleActivities
{
	public static final String ACTIVITY_GOTO="ACTIVITY_GOTO";
	public static final String ACTIVITY_PICKUP="ACTIVITY_PICKUP";
	public static final String ACTIVITY_DROP="ACTIVITY_DROP";
	public static final String ACTIVITY_EFFECT="ACTIVITY_EFFECT";
}
