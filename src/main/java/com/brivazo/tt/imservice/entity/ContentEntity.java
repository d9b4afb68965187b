/*
 * Plain serializable holder for group change data: the group id and name, the changed users,
 * creator, user_id, system_msg_type_id and new_leader_id. Its toString lists every field for
 * logging.
 */
package com.brivazo.tt.imservice.entity;

import java.io.Serializable;
import java.util.List;

// 群Id动态变化的部分 for the action & notification
public class ContentEntity implements Serializable {
    public int group_id;
    //more than one user
    public List<Integer> change_user;
    //group's origin creator
    public int creator_id;
    public int user_id;
    public int system_msg_type_id;
    public String group_name;
    public int new_leader_id;

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "ContentEntity{" );
        sb.append( "group_id=" ).append( group_id );
        sb.append( ", creator_id=" ).append( creator_id );
        sb.append( ", system_msg_type_id=" ).append( system_msg_type_id );
        // A null change_user list prints as "null" rather than failing.
        sb.append( ", change_user=" ).append( change_user );
        sb.append( ", user_id=" ).append( user_id );
        sb.append( ", group_name='" ).append( group_name ).append( '\'' );
        sb.append( ", new_leader_id=" ).append( new_leader_id );
        sb.append( '}' );
        return sb.toString();
    }
}
