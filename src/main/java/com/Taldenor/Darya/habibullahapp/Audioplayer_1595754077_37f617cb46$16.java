package com.Taldenor.Darya.habibullahapp;

/**
 * Receives track info and status changes for an audio item of the player activity.
 */
final class Audioplayer_1595754077_37f617cb46$16 implements TrackInfoFetcher.TrackCallback
{
	final Audioplayer_1595754077_37f617cb46
		owner;
	final AudioItem
		item;
	
	Audioplayer_1595754077_37f617cb46$16(Audioplayer_1595754077_37f617cb46 owner,
		AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo)
	{
		// Hands the received info over together with the item captured when this listener was
		// made.
		Audioplayer_1595754077_37f617cb46.readTrackDetails(owner, item, trackInfo);
	}
	
	/**
     * Stores the given text in the player for the codes -3 and -1.
     */
    @Override
    public final void onError(String trackId, int errorCode)
    {
        // Only -3 and -1 store the text. Every other code leaves failedTrackId unchanged.
        switch (errorCode)
        { 
            case TrackInfoFetcher.ERROR_IO:
                owner.failedTrackId = trackId;
                break;
            case TrackInfoFetcher.ERROR_UNREADABLE:
                owner.failedTrackId = trackId;
                break;
            default:
        }
    }

}
