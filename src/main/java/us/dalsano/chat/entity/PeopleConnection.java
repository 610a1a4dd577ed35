package us.dalsano.chat.entity;

/** One user of the follower or following list. */
public class PeopleConnection {
}
