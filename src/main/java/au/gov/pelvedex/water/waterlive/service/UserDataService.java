/*
 * Stores the user's own data in the local ORMLite database: favourite groups with their ordered
 * favourites, site watches, and one-time flags for the disclaimer and graph help. The flags go
 * through the inherited last-updated-time helpers, and a nonzero stored time means the step is
 * done. Each favourite has an integer sequence. New or moved favourites take one past the group's
 * current highest or one below its lowest, and a drag swaps two sequences. For watches,
 * getSiteWatchList builds one entry per watched site, and the trigger and late-data checks load
 * that site's instantaneous values and let each watch judge them.
 */
package au.gov.pelvedex.water.waterlive.service;

import android.util.Log;

import au.gov.pelvedex.water.waterlive.LogTags;
import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.domain.SiteWatchList;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

/**
 * One shared instance for the app; the generated subclass creates it and fills in the DAO fields
 * below.
 */
@EBean(scope =EBean.Scope.Singleton)
public class UserDataService extends AbstractService{

	@OrmLiteDao(helper = NSWWaterDBHelper.class)
	protected RuntimeExceptionDao<Favourite, Integer> favouriteDao;
	@OrmLiteDao(helper = NSWWaterDBHelper.class)
	protected RuntimeExceptionDao<FavouriteGroup, Integer> favouriteGroupDao;
	@OrmLiteDao(helper = NSWWaterDBHelper.class)
	protected RuntimeExceptionDao<InstantaneousValue, Integer> instantaneousValueDao;
	@OrmLiteDao(helper = NSWWaterDBHelper.class)
	protected RuntimeExceptionDao<Site, String> siteDao;
	@OrmLiteDao(helper = NSWWaterDBHelper.class)
	protected RuntimeExceptionDao<SiteWatch, Integer> siteWatchDao;

	public boolean isDisclaimerAccepted(){
		// A stored time of 0L for the disclaimer key counts as not accepted.
		return getLastUpdatedTime(LastUpdatedTime.DISCLAIMER_KEY)!=0L;
	}
	
	public void markDisclaimerAccepted(){
		// Failures are only logged, so callers get no sign that the flag was not saved.
		try
		{
			this.setLastUpdatedTime(LastUpdatedTime.DISCLAIMER_KEY);
		}
		catch(Exception e)
		{
			Log.e(LogTags.SERVICE, "Erros saving disclaimer exceptance", e);
		}
	}
	//**************site models*******************

	public boolean isFavourite(String siteId){
		// Matches favourites in any group. A database error is thrown unchecked by
		// RuntimeExceptionDao, because nothing here catches it.
		return !this.favouriteDao.queryForEq("siteId", siteId).isEmpty();
	}
	
	public  List<FavouriteGroup> getFavourites() {
		try
		{
			// Groups come sorted by name, ascending. On any error the caller gets an empty list,
			// never null.
			return favouriteGroupDao.queryBuilder().orderBy("name", true).query();
		}
		catch(Exception e)
		{
			Log.e(LogTags.SERVICE, "Error getting favourite groups",e);
		}
		return new ArrayList<FavouriteGroup>();
	}
	
	/**
	 * There is no favouriteDao call here: the favourite is only added to the group's collection.
	 * Example: if the group's sequences are 3 and 7, the new favourite gets 8; in an empty group
	 * it gets 1.
	 */
	public Favourite createFavourite(FavouriteGroup group,String siteId,String name){
		int currentMaxSequence=findMaxSequence(group);
		Favourite f=new Favourite(name, siteId,++currentMaxSequence,group);
		group.getFavourites().add(f);
		return f;
	}
	
	/**
	 * Reads the group's in-memory favourites, not the database. An empty group gives 0, so the
	 * next appended favourite starts at 1.
	 */
	private int findMaxSequence(final FavouriteGroup group){
		int currentMaxSequence;
		if(!group.getFavourites().isEmpty())
		{
			currentMaxSequence=Integer.MIN_VALUE;
			for(Favourite fav:group.getFavourites())
			{
				if(fav.getSequence()>currentMaxSequence)
					currentMaxSequence=fav.getSequence();
			}
		}
		else
			currentMaxSequence=0;
		return currentMaxSequence;
	}
	
	/**
	 * An empty group gives 0, so a favourite prepended to it gets -1; sequences can therefore go
	 * negative.
	 */
	private int findMinSequence(final FavouriteGroup group){
		int currentMinSequence;
		if(!group.getFavourites().isEmpty())
		{
			currentMinSequence=Integer.MAX_VALUE;
			for(Favourite fav:group.getFavourites())
			{
				if(fav.getSequence()<currentMinSequence)
					currentMinSequence=fav.getSequence();
			}
		}
		else
			currentMinSequence=0;
		return currentMinSequence;
	}


	public FavouriteGroup createFavouriteGroup(String name){
		FavouriteGroup group=new FavouriteGroup(name);
		// create writes the row and sets the generated id on the group before the refresh below.
		this.favouriteGroupDao.create(group);
		//refresh to get the favourite link stuff
		favouriteGroupDao.refresh(group);
		return group;
	}
	
	public void deleteFavourite(Favourite favourite){
		favouriteDao.delete(favourite);
	}
	
	/**
	 * Removes every favourite for this site across all groups. The error log leaves out the
	 * exception itself.
	 */
	public void deleteFavourite(String siteId){
		try
		{
			DeleteBuilder<Favourite, Integer> deleteBbuilder = favouriteDao.deleteBuilder();
			deleteBbuilder.where().eq("siteId", siteId);
			 deleteBbuilder.delete();
		}
		catch(SQLException e)
		{
			Log.e(LogTags.SERVICE, "Error deleting site favourite"+siteId);
		}
	}
	
	public void deleteFavouriteGroup(FavouriteGroup group){
		// Child favourites are deleted one by one before the group row, so no favourites are left
		// pointing at a deleted group.
		for(Favourite fav:group.getFavourites())
			favouriteDao.delete(fav);
		this.favouriteGroupDao.delete(group);
	}
	
		//If the user drags a favourite on top of another, the sequences need to be swapped
		public void swapFavouriteOrder(Favourite favouriteToSwap,Favourite target){
			int tmp=favouriteToSwap.getSequence();
			//set the dragged to the target position
			favouriteToSwap.setSequence(target.getSequence());
			//set the target to the dragged position
			target.setSequence(tmp);
			// Each favourite is written with its own update call, after both sequences have been
			// swapped in memory.
			favouriteDao.update(favouriteToSwap);
			favouriteDao.update(target);
		}
		
		public void appendFavouriteToGroup(Favourite favourite,FavouriteGroup targetGroup,FavouriteGroup sourceGroup){
			// Example: if the target group's sequences are 2 and 5, the moved favourite gets 6 and
			// goes to the end. Moving it only takes setGroup and one update.
			int lastPosition=this.findMaxSequence(targetGroup);
			favourite.setSequence(lastPosition+1);
			favourite.setGroup(targetGroup);
			this.favouriteDao.update(favourite);
		}
		
		public void prependFavouriteToGroup(Favourite favourite,FavouriteGroup targetGroup,FavouriteGroup sourceGroup){
			// Example: if the target group's sequences are 2 and 5, the favourite gets 1 and sorts
			// first; an empty target gives -1.
			int position=this.findMinSequence(targetGroup);
			favourite.setSequence(position-1);
			favourite.setGroup(targetGroup);
			this.favouriteDao.update(favourite);
		}
	
	
	//**************************Sitewatch models***********************************************************************
	public void saveSiteWatch(SiteWatch watch){
		// Inserts the watch when its id is not stored yet, and otherwise updates the existing row.
		this.siteWatchDao.createOrUpdate(watch);
	}
	
	public void deleteSiteWatch(SiteWatch watch){
		this.siteWatchDao.delete(watch);
	}
	
	public boolean siteHasWatch(String siteId){
		// Watches use the column "site_id", while favourites and values filter on "siteId".
		return !this.siteWatchDao.queryForEq("site_id",siteId).isEmpty();
	}
	
	public List<SiteWatchList> getSiteWatchList(){
		List<SiteWatchList> siteWatchLists=new ArrayList<SiteWatchList>();
		try
		{
			QueryBuilder<Site,String> sitQueryBuilder= this.siteDao.queryBuilder();
			QueryBuilder<SiteWatch,Integer> watchQueryBuilder=this.siteWatchDao.queryBuilder();
			// The join keeps only sites that have at least one watch. Grouping by _id gives one
			// row per site, and sites are ordered by name.
			sitQueryBuilder.join(watchQueryBuilder);
			sitQueryBuilder.groupBy("_id");
			sitQueryBuilder.orderBy("name",true);
			for(Site site:sitQueryBuilder.query())
			{
				// A second query per site fetches its watches in ascending variablePriority order.
				List<SiteWatch> watchList=this.siteWatchDao.queryBuilder()
						.orderBy("variablePriority", true)
						.where()
						.eq("site_id", site.getSiteId())
						.query();
				siteWatchLists.add(new SiteWatchList(site, watchList));
			}
		}
		catch(Exception e)
		{
			// On error the sites collected before the failure are still returned.
			Log.e(LogTags.UI, "Error getting site watch list",e);
		}
		return siteWatchLists;
	}
	
	public List<SiteWatch> getValueSitewatches(InstantaneousValue value){
		try
		{
			// Picks the watches on the same site and variable type as the incoming value.
			return this.siteWatchDao.queryBuilder()
					.where()
					.eq("site_id",value.getSiteId())
					.and()
					.eq("variableType", value.getType())
					.query();
		}
		catch(Exception e)
		{
			Log.e(LogTags.UI, "Error getting variable watch list",e);
		}
		return new ArrayList<SiteWatch>();
	}
	
	public Set<SiteWatch> getTriggeredWatches(final List<SiteWatchList> watchSites){
		final Set<SiteWatch> triggeredWatches=new HashSet<SiteWatch>();
		for(SiteWatchList siteWatchList:watchSites)
		{
			// Values are loaded once per site and shared by all of that site's watches.
			List<InstantaneousValue> values=this.instantaneousValueDao.queryForEq("siteId", siteWatchList.getSite().getSiteId());
			for(SiteWatch watch:siteWatchList.getWatchList())
			{
				if(watch.isTriggered(values))
					triggeredWatches.add(watch);
			}
		}
		return triggeredWatches;
	}
	
	public Set<SiteWatch> getWatchesWithLateData(final List<SiteWatchList> watchSites){
		final Set<SiteWatch> lateData=new HashSet<SiteWatch>();
		for(SiteWatchList siteWatchList:watchSites)
		{
			List<InstantaneousValue> values=this.instantaneousValueDao.queryForEq("siteId", siteWatchList.getSite().getSiteId());
			for(SiteWatch watch:siteWatchList.getWatchList())
			{
				if(watch.isLastUpdateTimeLate(values))
					lateData.add(watch);
			}
		}
		return lateData;
	}
	
	public Set<String> getTriggeredWatchSites(final List<SiteWatchList> watchSites){
		final Set<String> triggers=new HashSet<String>();
		// Runs the full trigger check again and reduces its result to distinct site ids.
		for(SiteWatch watch:this.getTriggeredWatches(watchSites))
			triggers.add(watch.getSite().getSiteId());
		return triggers;
	}
	
	public Set<String> getWatchSitesWithLateData(final List<SiteWatchList> watchSites){
		final Set<String> lateData=new HashSet<String>();
		// Runs the full late-data check again and keeps one id per site.
		for(SiteWatch watch:this.getWatchesWithLateData(watchSites))
			lateData.add(watch.getSite().getSiteId());
		return lateData;
	}
	
	//********************************Graph help ********************************************************
	public boolean hasGraphHelpBeenShown(){
		// Same convention as the disclaimer flag: a nonzero stored time means shown.
		return getLastUpdatedTime(LastUpdatedTime.GRAPH_HELP_KEY)!=0L;
	}
	
	public void markGraphHelpShown(){
		try
		{
			this.setLastUpdatedTime(LastUpdatedTime.GRAPH_HELP_KEY);
		}
		catch(Exception e)
		{
			Log.e(LogTags.UI, "Error updating graph helper", e);
		}
	}
}
