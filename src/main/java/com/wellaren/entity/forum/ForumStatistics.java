/*
 * The fields are boxed Long so that ForumManager.count can leave an absent count as null instead
 * of 0.
 */
package com.wellaren.entity.forum;

/** The forum's counts; null where the server sent none. */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
