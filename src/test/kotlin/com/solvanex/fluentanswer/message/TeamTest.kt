/*
 * Robolectric tests for group chats: creating a team from picked friends, chatting in it, and
 * renaming, adding and removing members from TeamManagerUI. The member list there ends with two
 * tiles after the members, and clickTile clicks them by position. Teams are built through the team
 * helper or the UI and then read back from GroupListUI and the team chat title, which includes the
 * member count. Two tests rebind recycled rows to check that a row reflects the item it currently
 * holds.
 */
package com.solvanex.fluentanswer.message

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.message.ui.ContactsListUi
import com.solvanex.fluentanswer.message.ui.ContactsSelectUi
import com.solvanex.fluentanswer.message.ui.GroupListUI
import com.solvanex.fluentanswer.message.ui.TeamManagerUI
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.send
import com.solvanex.fluentanswer.support.friends
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.team
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeamTest {

    /**
     * TeamManagerUI loads the team named by the "ID" extra.
     */
    private fun manager(teamId: String): TeamManagerUI = launch<TeamManagerUI>(
        Intent(RuntimeEnvironment.getApplication(), TeamManagerUI::class.java).putExtra("ID", teamId))

    /** The tile after the members: 0 adds, 1 removes. */
    private fun TeamManagerUI.clickTile(tile: Int) {
        val list = findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // The origin adapter holds the members plus the two tiles. With 2 members its count is 4,
        // so the add tile is at 2 and the remove tile at 3.
        val members = (list.adapter as SwipeAdapterWrapper).originAdapter.itemCount - 2
        // The tile's view holder must already be laid out, or the !! throws.
        list.findViewHolderForAdapterPosition(members + tile)!!.itemView.findViewById<View>(R.id.ivAvatar).performClick()
    }

    private fun teamChat(name: String): ChatUI {
        val groups = launch<GroupListUI>()
        groups.clickText(name)
        return next(groups)
    }

    @Test
    fun teamCreatedFromPickedFriendsShowsInGroupList() {
        val me = registerUser()
        val f1 = friends(me).second
        // Each friends(me) call yields another friend of me, so f1 and f2 differ.
        val f2 = friends(me).second
        val hub = launch<ContactsListUi>()
        hub.clickText("群聊")
        val groups = next<GroupListUI>(hub)
        // An empty group list shows the "no groups" text.
        waitUntil { groups.texts().contains("暂无群聊") }
        groups.findViewById<View>(com.base.library.R.id.ivRight).performClick()
        val pick = next<ContactsSelectUi>(groups)
        waitUntil { pick.texts().containsAll(listOf(f1.nickName, f2.nickName)) }
        pick.clickText("确定")
        // Confirming with nobody picked is refused with a toast.
        assertEquals("成员不能为空", latestToast())
        pick.clickText(f1.nickName)
        pick.clickText(f2.nickName)
        pick.clickText("确定")
        val create = next<TeamManagerUI>(pick)
        waitUntil { create.texts().containsAll(listOf(f1.nickName, f2.nickName)) }
        create.clickText("创建群聊")
        assertEquals("请输入群名称", latestToast())
        create.findViewById<EditText>(R.id.et_team_Name).setText("周末爬山")
        create.findViewById<EditText>(R.id.tvIntro).setText("周六八点")
        create.clickText("创建群聊")
        waitUntil { latestToast() == "创建群聊成功" }
        // Creating the team closes both the manager and the picker.
        assertTrue(create.isFinishing && pick.isFinishing)

        // Three avatars appear: the creator and both picked friends.
        waitUntil { groups.texts().contains("周末爬山") && groups.findViewById<ViewGroup>(R.id.groupAvatar).childCount == 3 }
        groups.clickText("周末爬山")
        // The chat title shows the team name and its member count.
        assertTrue(next<ChatUI>(groups).texts().contains("周末爬山(3人)"))
    }

    @Test
    fun teamChatReachesTheMembers() {
        val (me, friend) = friends()
        team("读书会", friend)
        val chat = teamChat("读书会")
        chat.send("今晚读第三章")
        waitUntil { chat.texts().contains("今晚读第三章") }
        chat.findViewById<View>(com.base.library.R.id.ivRight).performClick()
        // In a team chat the right button opens TeamManagerUI.
        assertEquals(TeamManagerUI::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)

        signIn(friend)
        val theirs = teamChat("读书会")
        // The friend sees the message with my nickname, so it reached the other member.
        waitUntil { theirs.texts().containsAll(listOf(me.nickName, "今晚读第三章")) }
    }

    @Test
    fun creatorRenamesAddsAndRemovesMembers() {
        val me = registerUser()
        val f1 = friends(me).second
        val f2 = friends(me).second
        val id = team("读书会", f1)
        val rename = manager(id)
        // Only the creator sees the save button, so its presence shows the screen is ready to
        // rename.
        waitUntil { rename.texts().contains("保存") }
        rename.findViewById<EditText>(R.id.et_team_Name).setText("夜读会")
        rename.clickText("保存")
        waitUntil { rename.isFinishing }

        val add = manager(id)
        waitUntil { add.texts().contains(f1.nickName) }
        add.clickTile(0)
        val pick = next<ContactsSelectUi>(add)
        waitUntil { pick.texts().contains(f2.nickName) }
        pick.clickText(f2.nickName)
        pick.clickText("确定")
        // Confirming the picked friend closes the manager screen.
        assertTrue(add.isFinishing)
        // The chat title now reads the new name, with the added friend making 3.
        assertTrue(teamChat("夜读会").texts().contains("夜读会(3人)"))

        val remove = manager(id)
        waitUntil { remove.texts().contains(f2.nickName) }
        remove.clickTile(1)
        val members = next<ContactsSelectUi>(remove)
        waitUntil { members.texts().contains(f2.nickName) }
        members.clickText(f2.nickName)
        members.clickText("删除")
        // Removing the friend brings the count back to 2.
        assertTrue(teamChat("夜读会").texts().contains("夜读会(2人)"))
    }

    /** In the add picker a row bound again from a team member to a friend outside the team can be picked and shows unchecked. */
    @Test
    fun addPickerRowReusedForAFriendOutsideTheTeamIsPickable() {
        val me = registerUser()
        val member = friends(me, registerUser("成员")).second
        friends(me, registerUser("外人"))
        val add = manager(team("读书会", member))
        waitUntil { add.texts().contains("成员") }
        add.clickTile(0)
        val pick = next<ContactsSelectUi>(add)
        waitUntil { pick.texts().containsAll(listOf("成员", "外人")) }
        val list = pick.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        val row = list.getChildViewHolder(rowWithText(pick.window.decorView, "成员"))
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(row, list.getChildLayoutPosition(rowWithText(pick.window.decorView, "外人")))
        // The rebound row must be enabled and show the unchecked box, since the outsider can be
        // picked.
        assertTrue(row.itemView.isEnabled)
        assertEquals(R.mipmap.check_rect_normal, shadowOf(row.itemView.findViewById<ImageView>(R.id.ivCheck).drawable).createdFromResId)
    }

    /** A group row bound again, to a team whose members can no longer be read, keeps its avatars instead of taking those of the team it showed before. */
    @Test
    fun groupRowReusedForAnUnreadableTeamKeepsItsAvatars() {
        signIn(registerUser())
        team("三人组", registerUser(), registerUser())
        val gone = team("两人组", registerUser())
        val groups = launch<GroupListUI>()
        val list = groups.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        fun grid(name: String) = rowWithText(groups.window.decorView, name).findViewById<ViewGroup>(R.id.groupAvatar)
        // Both rows have drawn their own avatar grids, 3 and 2, before anything is rebound.
        waitUntil { groups.texts().contains("两人组") && grid("三人组").childCount == 3 && grid("两人组").childCount == 2 }
        val row = list.getChildViewHolder(rowWithText(groups.window.decorView, "两人组"))
        val (at, other) = row.layoutPosition to list.getChildLayoutPosition(rowWithText(groups.window.decorView, "三人组"))
        // Dismissing the two-person team makes its members unreadable.
        NIMClient.getService(TeamService::class.java).dismissTeam(gone)
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(row, other)
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(row, at)
        // Gives any member lookup started by the rebinding time to finish before counting.
        settle(1000)
        assertEquals(2, row.itemView.findViewById<ViewGroup>(R.id.groupAvatar).childCount)
    }

    @Test
    fun memberCanOnlyQuitAndCreatorDismisses() {
        val (me, member) = friends()
        val other = friends(me).second
        val id = team("读书会", member, other)

        signIn(member)
        val mine = manager(id)
        waitUntil { mine.findViewById<TextView>(R.id.et_team_Name).text.toString() == "读书会" }
        // A member sees the name field disabled and no save button.
        assertFalse(mine.findViewById<TextView>(R.id.et_team_Name).isEnabled)
        assertFalse(mine.texts().contains("保存"))
        // Index 1 is the remove tile, which a member is refused.
        mine.clickTile(1)
        assertEquals("您不是群主，无法移除成员", latestToast())
        mine.clickText("退出群聊")
        waitUntil { mine.isFinishing }
        val left = launch<GroupListUI>()
        // After quitting, the member has no groups left.
        waitUntil { left.texts().contains("暂无群聊") }

        signIn(me)
        val owner = manager(id)
        waitUntil { owner.texts().contains("保存") }
        // For the creator this dismisses the team, so the remaining member also ends with no
        // groups.
        owner.clickText("退出群聊")
        waitUntil { owner.isFinishing }
        signIn(other)
        val gone = launch<GroupListUI>()
        waitUntil { gone.texts().contains("暂无群聊") }
    }
}
