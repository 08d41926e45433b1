/*
 * Keeps one shared roster of party members: Role objects in members, the roster order in memberIds
 * and a battle order of at most four ids in partyOrder. addInitialMember and addMember load or
 * reuse a Role, append its id to memberIds and pass it to addToParty. removeMember drops the id
 * from both arrays and closes the gap. write and read save and restore all four fields in one
 * fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 队伍数据
 * 
 */
public final class TeamData {

	/* 队伍成员 */
	private Vector members;

	/* 队伍成员编号列表 */
	private int[] memberIds;

	/* 队伍战斗顺序(最大为4) */
	private int[] partyOrder;

	/* 队长编号 */
	private int leaderId;

	/* 队伍数据单例 */
	private static final TeamData INSTANCE = new TeamData();

	private TeamData() {
	}

	/**
	 * 获得队伍数据对象
	 * 
	 * @return 队伍数据对象
	 */
	public static final TeamData getInstance() {
		return INSTANCE;
	}

	/**
	 * 第一次添加队员
	 * 
	 */
	public final void addInitialMember() {
		// Role 1 is loaded and given trick 27 before any roster check, so a repeated call still
		// builds a fresh Role.
		Role initial = Role.loadRole(1);

		initial.addTrick(ItemManager.getTrick(27));

		// A null memberIds marks an empty roster; the first member also becomes leader and opens
		// the party.
		if (memberIds == null) {
			memberIds = new int[1];
			leaderId = initial.roleId;
			memberIds[0] = initial.roleId;
			if (members == null) {
				members = new Vector(1, 1);
				members.addElement(initial);
			} else {
				putMember(initial);
			}
			addToParty(leaderId);
			return;
		}
		int n = indexOfMemberId(initial.roleId);
		if (n < 0) {
			// 追加成员
			int[] ids = memberIds;
			memberIds = new int[memberIds.length + 1];
			System.arraycopy(ids, 0, memberIds, 0, ids.length);
			memberIds[memberIds.length - 1] = initial.roleId;
			putMember(initial);
			addToParty(initial.roleId);
		}
		// 判断是否为队长
		if (initial.roleId == 1) {
			leaderId = 1;
		}
	}

	/**
	 * 获得对应于队长编号的队员
	 * 
	 * @return 队长对象
	 */
	public final Role getLeader() {
		if (memberIds != null) {
			// The result is whoever sits in slot 0 of memberIds, and removeMember keeps leaderId's
			// member in that slot.
			return findMember(memberIds[0]);
		}
		return null;
	}

	/**
	 * 添加队员
	 * 
	 * @param roleId
	 *            要添加的队员编号
	 */
	public final void addMember(int roleId) {
		Role newMember;
		// A stored Role is reused; only an unknown id is loaded anew, so its saved state is kept.
		if ((newMember = findMember(roleId)) == null) {
			System.out.println("没有找到已存储数据，已新实现！"); //$NON-NLS-1$
			newMember = Role.loadRole(roleId);
			putMember(newMember);
		}
		int n = indexOfMemberId(roleId);
		if (n < 0) {
			// 追加成员
			int[] ids = memberIds;
			memberIds = new int[memberIds.length + 1];
			System.arraycopy(ids, 0, memberIds, 0, ids.length);
			memberIds[memberIds.length - 1] = roleId;
			addToParty(roleId);
		}
		// 判断是否为队长
		if (roleId == 1) {
			leaderId = 1;
		}
	}

	/**
	 * 将编队成员添加到向量
	 * 
	 * @param member
	 *            要添加的成员对象
	 */
	private void putMember(Role member) {
		// A Role already in the Vector (by indexOf) is overwritten in its slot; otherwise it is
		// appended.
		int n = members.indexOf(member);
		if (n == -1) {
			members.addElement(member);
		} else {
			members.setElementAt(member, n);
		}
	}

	/**
	 * 在编队成员列表中查找指定编号角色的位置索引
	 * 
	 * @param roleId
	 *            成员编号
	 * @return 位置索引
	 */
	private final int indexOfMemberId(int roleId) {
		if (memberIds == null) {
			return -1;
		}
		for (int i = 0; i < memberIds.length; i++) {
			if (memberIds[i] == roleId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在战斗顺序中查找指定编号角色的指定索引
	 * 
	 * @param roleId
	 *            角色编号
	 * @return 指定索引
	 */
	private final int indexOfPartyId(int roleId) {
		for (int i = 0; i < partyOrder.length; i++) {
			if (partyOrder[i] == roleId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获得和编号相对应的队员
	 * 
	 * @param memberId
	 *            队友编号
	 * @return 队友对象
	 */
	public final Role findMember(int memberId) {
		if (members == null) {
			return null;
		}
		for (int i = 0; i < members.size(); i++) {
			Role member = (Role) members.elementAt(i);
			if (member.roleId == memberId) {
				return member;
			}
		}
		return null;
	}

	/**
	 * 获得队伍成员数量
	 * 
	 * @return 编队成员数
	 */
	public final int getMemberCount() {
		if (memberIds != null) {
			return memberIds.length;
		}
		return 0;
	}

	public final void removeMember(int roleId) {
		if (memberIds == null) {
			return;
		}
		int memberIdx = indexOfMemberId(roleId);
		if (memberIdx < 0) {
			System.out.println("没有找到相对应的角色"); //$NON-NLS-1$
			return;
		}

		if (partyOrder != null) {
			// With one fighter, the array is dropped only if that fighter is the one being
			// removed.
			if (partyOrder.length == 1) {
				if (partyOrder[0] == roleId) {
					partyOrder = null;
				}
			} else {
				int partyIdx = indexOfPartyId(roleId);
				if (partyIdx >= 0) {
					partyOrder[partyIdx] = -1;
					sortParty();
					partyOrder = GameUtil
							.resizeArray(partyOrder, -1);
				}
			}
		}

		if (memberIds.length == 1) {
			if (memberIds[0] == roleId) {
				memberIds = null;
			}
			return;
		}

		// The freed slot is marked -1 and carried to the end by the loop below, which also moves
		// the leader to slot 0. Example: {1,3,5} removing 3 gives {1,-1,5}, then {1,5,-1}, then
		// {1,5}.
		memberIds[memberIdx] = -1;
		// 调整
		for (int i = 0; i < memberIds.length; i++) {
			if (memberIds[i] != -1 && leaderId == memberIds[i]) {
				if (i != 0) {
					int tmp = memberIds[0];
					memberIds[0] = memberIds[i];
					memberIds[i] = tmp;
				}
			}
			if (memberIds[i] == -1 && i != memberIds.length - 1) {
				memberIds[i] = memberIds[i + 1];
				memberIds[i + 1] = -1;
			}
		}
		// 按照当前索引数值创建数组
		int[] ids = memberIds;
		// The copy omits the last slot, which holds -1 after the loop.
		memberIds = new int[memberIds.length - 1];
		System.arraycopy(ids, 0, memberIds, 0, ids.length - 1);
	}

	private void addToParty(int roleId) {
		// A full party of four ignores the new id, so the member joins the roster but does not
		// fight.
		if (partyOrder != null && partyOrder.length == 4) {
			return;
		} else if (partyOrder == null) {
			partyOrder = new int[1];
			partyOrder[0] = roleId;
		} else {
			// 添加对战成员
			int partyIdx = indexOfPartyId(roleId);
			// An id already in the party is not added twice.
			if (partyIdx < 0) {
				partyOrder = GameUtil.resizeArray(partyOrder, 1);
				partyOrder[partyOrder.length - 1] = roleId;
			}
		}

		sortParty();
	}

	private final void sortParty() {
		// 调整
		for (int i = 0; i < partyOrder.length; i++) {
			if (partyOrder[i] == -1 && i != partyOrder.length - 1) {
				partyOrder[i] = partyOrder[i + 1];
				partyOrder[i + 1] = -1;
			}
		}

		// With four or more fighters the leader is swapped into index 1. Example: {2,3,1,4} with
		// leader 1 becomes {2,1,3,4}.
		if (partyOrder.length >= 4) {
			for (int i = 0; i < partyOrder.length; i++) {
				if (partyOrder[i] == leaderId) {
					int temp = partyOrder[i];
					partyOrder[i] = partyOrder[1];
					partyOrder[1] = temp;
					break;
				}
			}
		}
	}

	/**
	 * @return the memberIds
	 */
	public final int[] getMemberIds() {
		return memberIds;
	}

	/**
	 * @return the leaderId
	 */
	public final int getLeaderId() {
		return leaderId;
	}

	public static final void write(DataOutputStream s, TeamData team) throws IOException {
		try {
			// The member count is written as a single byte, so read must use the same width.
			s.writeByte(team.members.size());
			for (int i = 0; i < team.members.size(); i++) {
				Role temp = (Role) team.members.elementAt(i);
				Role.writeTo(s, temp);
			}
			SaveData.writeIntArray(s, team.memberIds);
			SaveData.writeIntArray(s, team.partyOrder);
			s.writeInt(team.leaderId);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static final void read(DataInputStream s, TeamData team) throws IOException {
		try {
			// The read order must mirror write(). An IOException leaves the fields partly filled
			// and reaches the caller.
			int count = s.readByte();
			team.members = new Vector();
			for (int i = 0; i < count; i++) {
				Role temp = new Role();
				Role.readFrom(s, temp);
				team.members.addElement(temp);
			}
			team.memberIds = SaveData.readIntArray(s);
			team.partyOrder = SaveData.readIntArray(s);
			team.leaderId = s.readInt();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public final void clear() {
		memberIds = null;
		if (members != null) {
			members.removeAllElements();
		}
		members = null;
		partyOrder = null;
		System.out.println("----clear---team data suceess---"); //$NON-NLS-1$
	}

	/**
	 * @return the partyOrder
	 */
	public final int[] getPartyIds() {
		return partyOrder;
	}

	public final int getPartySize() {
		// A null partyOrder counts as an empty party.
		return getPartyIds() == null ? 0 : getPartyIds().length;
	}

}
