/*
 * Models one placed world object: its type, tile position, facing, flags, state machine, occupancy
 * and stack of animation players. init reads per-type tables from Main.m_simWorld and restores a
 * packed value saved through Main.m_simData. After that, update advances the timers and
 * animations, render2D draws the layers, and the build helpers lift and repaint the object's
 * footprint. Type-specific behaviour (basin, bath, door, shower, stove, plant, trash can, coffee
 * machine) is chosen by parent type or type inside stateTransition, update and render2D. The saved
 * value is written back on most state, break and dirty changes.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKString;

import dk.torlatro.skeleton.state.StateInGame;

public class MapObject {
	public boolean isMapObject = true;

	/**
	 * Shared scratch array used by getClosestInterestPoint, spawnEffects and render2D across all
	 * instances, so a result must be read before the next call that writes into it.
	 */
	protected static final int[] s_tempInt10 = new int[10];

	private int m_type;
	private int m_id = 0;
	private short m_typeString = 0;
	private int m_flags = 0;
	/**
	 * Bits set while the game runs. 128 makes setAnim use startAnim flags 20 instead of 16, 256
	 * marks broken, 512 marks dirty, 8192 is set by hide, and 64 is set by turnOn and by the
	 * door's state 1.
	 */
	private int m_runtimeFlags = 0;

	/**
	 * Meaning depends on parent type. m_stateTime is reset to 0 by every stateTransition and grows
	 * by timeStep in update.
	 */
	private int m_state = 0;
	private int m_stateTime = 0;

	private int m_posXF = 0;
	private int m_posZF = 0;
	private int m_facingDir = 0;
	/**
	 * Rotated footprint size last painted by applyFootprint; setFacingObject reads it from the
	 * target object and treats 0 as a single tile.
	 */
	private byte m_footprintWidth = 0;
	private byte m_footprintHeight = 0;
	private boolean m_inView = false;
	/**
	 * Accumulated wear; once it exceeds 300, addBreakCleanPoints breaks or dirties the object and
	 * resets it to 0.
	 */
	private short m_breakCleanPoints = 0;
	private int m_breakCleanTimer = 0;
	/**
	 * -1 means no countdown; otherwise updateAnim counts it down for interactivity types and calls
	 * interactEnd when it passes zero.
	 */
	public int m_switchToIdleTimer = -1;

	/**
	 * Dirty flag for the two cached z-sort keys, set whenever position, facing or offsets change.
	 */
	private boolean m_updateCachedStuff;
	private int m_cachedZSortOrderLeft;
	private int m_cachedZSortOrderRight;
	/**
	 * With flag 4194304 bit i belongs to interest point i; without it the whole int is set to -1
	 * while the object is claimed.
	 */
	private int m_occupiedFlags; // one flag per interest point. nonzero means
									// occupied

	private int m_effectMoney;

	private short m_animSetId = 0;
	/**
	 * Slot 0 is the main animation (created in the constructor, so it is never null), slot 1 the
	 * secondary overlay, slot 2 the bath water, and slots 2 to 9 the plant fruit. Slots are
	 * created on demand by getAnimPlayerCreate.
	 */
	private AnimPlayer[] m_animPlayers = new AnimPlayer[1];
	/**
	 * -1 disables spawnEffects.
	 */
	private short m_effectAnimId;

	private int m_zSortOffsetLeft;
	private int m_zSortOffsetRight;

	/**
	 * Up to two sims drawn through render2DPost from inside render2D when flag 16777216 is set.
	 */
	private MapObjectSim m_postRenderTarget1;
	private MapObjectSim m_postRenderTarget2;

	public MapObject() {
		m_animPlayers[0] = new AnimPlayer();
	}

	/**
	 * Position and facing are set first, then the per-type tables are read. After that an
	 * animation is chosen and the persisted value is restored and applied, which may break or
	 * dirty the object or spawn a companion.
	 */
	public void init(int type, int x, int z, int dir, int id) {
		setPos(x, z);
		setFacingDir(dir);
		m_type = type;
		m_id = id;
		m_flags = Main.m_simWorld.d_objectFlags[m_type];
		m_runtimeFlags = 0;

		m_typeString = Main.m_simWorld.d_objectStringIds[m_type];
		m_zSortOffsetLeft = 0;
		m_zSortOffsetRight = 0;

		m_postRenderTarget1 = null;
		m_postRenderTarget2 = null;

		// Set before the first setAnim so the initial animation starts with flags 20 rather than
		// 16.
		setRuntimeFlag(128);
		m_occupiedFlags = 0;

		short primaryAnimSetId = Main.m_simWorld.d_objectAnimIds[m_type];
		int secondaryAnimSetId = Main.m_simWorld.getObjectAnimSetId(m_type, 0);

		if (m_type == 100) {
			primaryAnimSetId = 283;
		}

		// When the primary set is 359 and the type has an index-0 set, that set is used and
		// followed on facing changes; otherwise m_animSetId is -1 so setFacingDir will not
		// re-resolve the animation.
		if (primaryAnimSetId == 359 && (secondaryAnimSetId != 0)) {
			setAnimSet(secondaryAnimSetId);
		} else {
			m_animSetId = -1;
			setAnim(primaryAnimSetId);
		}
		setEffectAnimId(-1);

		// Packed layout written by saveObjectValue: low 24 bits hold the state or wear points,
		// 0x1000000 broken, 0x2000000 dirty, 0x4000000 and 0x8000000 runtime flags 16384 and
		// 32768. For example 0x1000002 on a parent-15 object restores state 2 and then calls
		// breakObject.
		int value = getObjectValue();
		int persistState = 0;
		// Type 7 always starts in state 1, whatever was saved.
		if (m_type == 7) {
			persistState = 1;
		} else if (m_type == 65) {
			persistState = value & 0xffffff;
			// A saved type-65 state is dropped when more than 1440 game-time units have passed
			// since it was saved. This only applies in map mode 0 with a nonzero house or in map
			// mode 1. Saved at 1000 and loaded at 2500 gives 1500 > 1440, so the state becomes 0.
			if ((persistState != 0)
					&& ((StateInGame.m_mapMode == 0
							&& Main.m_simWorld.m_houseId != 0) || StateInGame.m_mapMode == 1)) {
				int currentTimeAbs = Main.m_simData.getGameTimeAbs();
				int trashcanValueTime = getObjectValueTime();
				if (trashcanValueTime != -1) {
					if (currentTimeAbs - trashcanValueTime > 1440) {
						persistState = 0;
					}
				}
			}
		} else if (Main.m_simWorld.d_objectParents[m_type] == 15) {
			persistState = value & 0xffffff;
		}
		// For type 65 this also writes the value straight back through saveObjectValue.
		stateTransition(persistState);

		if ((value & 0x1000000) != 0) {
			breakObject();
		}
		if ((value & 0x2000000) != 0) {
			dirtyObject();
		}
		// 100663296 is 33554432 | 67108864 (the breakable and dirtyable type flags), and 768 is
		// 256 | 512 (already broken or dirty). Only an intact object seeds its wear from the low
		// bits, falling back to Main.rand(0, 100) when those are 0.
		if ((getFlag(100663296) && (!getRuntimeFlag(768)))) {
			m_breakCleanPoints = (short) (value & 0xffffff);
			m_breakCleanTimer = 0;

			if (m_breakCleanPoints == 0) {
				m_breakCleanPoints = (short) Main.rand(0, 100);
			}
		}

		// spawn the companion object (type 54) at the same spot
		if (getParentType() == 9) {
			// The companion reuses this object's id and gets z-sort offset 1 so it sorts just
			// after the base position.
			MapObject posterObj = StateInGame.createObject(54, getPosX(),
					getPosZ(), getFacingDir(), getId());
			posterObj.setZSortOffset(1);
		}
	}

	/**
	 * Unregisters from StateInGame first, then drops the post-render references so no sim is drawn
	 * through a removed object.
	 */
	public void destroy() {
		StateInGame.removeObject(this);
		m_postRenderTarget1 = null;
		m_postRenderTarget2 = null;
	}

	public void setInView(boolean inView) {
		this.m_inView = inView;
	}

	public boolean isInView() {
		return m_inView;
	}

	public final int getType() {
		return m_type;
	}

	public final int getParentType() {
		return Main.m_simWorld.d_objectParents[m_type];
	}

	public final int getId() {
		return m_id;
	}

	/**
	 * Types with flag 64 build a dynamic string on every call and return its slot id -10 instead
	 * of the table string.
	 */
	public final int getTypeString() {
		if (getFlag(64)) {
			return getHouseTypeString();
		}
		return m_typeString;
	}

	public final int getPosX() {
		return m_posXF;
	}

	public final int getPosZ() {
		return m_posZF;
	}

	/**
	 * Only marks the z-sort cache dirty; the painted footprint is not moved, so callers lift it
	 * first (as reposition does).
	 */
	public void setPos(int x, int z) {
		m_updateCachedStuff = true;
		this.m_posXF = x;
		this.m_posZF = z;
	}

	public boolean getFlag(int flag) {
		return ((m_flags & flag) != 0);
	}

	public void setFlag(int flag) {
		m_flags |= flag;
	}

	public boolean getRuntimeFlag(int runtimeFlag) {
		return ((m_runtimeFlags & runtimeFlag) != 0);
	}

	public void setRuntimeFlag(int runtimeFlag, boolean set) {
		if (set != false) {
			setRuntimeFlag(runtimeFlag);
		} else {
			unsetRuntimeFlag(runtimeFlag);
		}
	}

	public void setRuntimeFlag(int runtimeFlag) {
		m_runtimeFlags |= runtimeFlag;
	}

	public void unsetRuntimeFlag(int runtimeFlag) {
		m_runtimeFlags &= ~runtimeFlag;
	}

	public void hide() {
		setRuntimeFlag(8192);
	}

	public void unhide() {
		unsetRuntimeFlag(8192);
	}

	/**
	 * Lifts the old footprint but does not repaint it; callers such as buildRotate call
	 * applyFootprint(true) afterwards.
	 */
	public void reposition(int x, int z, int direction) {
		applyFootprint(false);
		setPos(x, z);
		setFacingDir(direction);
	}

	/**
	 * Lazily recomputes both sort keys as the screen-pixel Y of the position plus each side's
	 * offset, so sorting reads stay cheap until something moves.
	 */
	protected void updateCachedStuff() {
		if (m_updateCachedStuff) {
			m_updateCachedStuff = false;
			int cachedZSort = Main.m_simWorld.coordWorldToScreenPixelsY(
					m_posXF, m_posZF);
			m_cachedZSortOrderLeft = cachedZSort + m_zSortOffsetLeft;
			m_cachedZSortOrderRight = cachedZSort + m_zSortOffsetRight;
		}
	}

	/**
	 * Objects without flag 16 all share the generic string 557.
	 */
	public int getTooltipStringId() {
		if (getFlag(16)) {
			return getTypeString();
		} else {
			return 557;
		}
	}

	/** Get the current hot spot for this object */
	public void getHotSpot(int[] hotspot) {
		// Parent-15 objects always use anim 449 frame 0, so the hot spot does not follow plant
		// growth. The fire-point pixel offset is shifted left by 16 before being added to the
		// screen coordinate.
		int spotX = 0;
		int spotY = 0;
		AnimPlayer a = getAnimPlayer(0);
		int anim = a.getAnimID();
		int frame = a.getCurrAnimFrame();
		if (getParentType() == 15) {
			anim = 449;
			frame = 0;
		}
		if (anim != -1) {
			if (AnimationManager.getAnimFrameFirePoint(hotspot, anim, frame, 0) == true) {
				spotX = hotspot[0];
				spotY = hotspot[1];
			} else if (getFlag(16384)) {
				if (StateInGame.isMapMode()) {
					spotY -= 7;
				} else {
					spotY -= 38;
				}
			}
		}
		hotspot[0] = (Main.m_simWorld.coordWorldToScreenX(getPosX(), getPosZ())) + (spotX << 16);
		hotspot[1] = (Main.m_simWorld.coordWorldToScreenY(getPosX(), getPosZ())) + (spotY << 16);
	}

	/**
	 * Adds the per-type, per-facing tile offset of point index to the object's tile and returns
	 * the world centre of that tile.
	 */
	public void getInterestPoint(int[] coords, int index) {
		int homeX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
		int homeZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
		int interestX = Main.m_simWorld.getObjectInterestPointX(getType(),
				index, getFacingDir());
		int interestZ = Main.m_simWorld.getObjectInterestPointZ(getType(),
				index, getFacingDir());
		int worldX = homeX + interestX;
		int worldZ = homeZ + interestZ;
		coords[0] = Main.m_simWorld.coordWorldTileToWorldCenterX(worldX);
		coords[1] = Main.m_simWorld.coordWorldTileToWorldCenterZ(worldZ);
	}

	// returns -1 if there are no unoccupied interest points
	public int getClosestInterestPoint(int x, int y, boolean occupancyCheck,
			MapObjectSim sim) {
		// The loop skips points that are taken in the occupancy bits, points that are not
		// walkable, and points whose tile holds another sim. Among the rest it keeps the smallest
		// Manhattan distance; strict < keeps the lower index on ties, so two points both at
		// distance 5 return the first.
		int[] interestCoords = s_tempInt10;

		int bestDist = Integer.MAX_VALUE;
		int bestInt = -1;
		int interestCount = Main.m_simWorld
				.getObjectInterestPointCount(getType());
		if (interestCount > 0) {
			int i;
			for (i = 0; i < interestCount; ++i) {
				if (occupancyCheck && !occupiedIsAvailable(i)) {
					continue;
				}
				getInterestPoint(interestCoords, i);
				int iX = interestCoords[0];
				int iY = interestCoords[1];
				if (Main.m_simWorld.isWorldPointWalkable(iX, iY)) {
					// occupancy check is on and the object isn't sit-anywhere
					if (occupancyCheck && (!getFlag(2097152))) {
						boolean isOccupied = false;
						int ptX = Main.m_simWorld
								.coordWorldToWorldTileX(iX);
						int ptY = Main.m_simWorld
								.coordWorldToWorldTileZ(iY);

						// now get list of sims... check for position
						// collisions
						{
							MapObjectSim[] simArray = StateInGame
									.getSimObjects();

							// Stops at the first sim found on the tile; null slots and the
							// requesting sim itself are skipped so a sim never blocks its own
							// target.
							for (int j = 0, jArrLength = simArray.length; j < jArrLength
									&& isOccupied == false; j++) {
								MapObject s = simArray[j];
								if (s != null) {
									if (s.equals(sim)) {
										continue;
									}
								} else {
									continue;
								}
								int sX = Main.m_simWorld
										.coordWorldToWorldTileX(s
												.getPosX());
								int sY = Main.m_simWorld
										.coordWorldToWorldTileZ(s
												.getPosZ());
								if ((sX == ptX && (sY == ptY))) {
									isOccupied = true;
								}
							}
						}

						if (isOccupied) // collided with a sim
						{
							continue;
						}
					}

					int dx = x - iX;
					int dy = y - iY;
					int dist = Math.abs(dx) + Math.abs(dy); // faster alternative to dx*dx + dy*dy
					if (dist < bestDist) {
						bestDist = dist;
						bestInt = i;
					}
				}
			}
		}
		return bestInt;
	}

	/** Mark the given unoccupied interest as occupied */
	public boolean occupiedCapture(int interest, MapObjectSim sim) {
		// Flag 2097152 objects always succeed and never record occupancy. Otherwise a multi-point
		// object (flag 4194304) claims one bit, and any other object claims everything with -1
		// only when fully free. Indexes must stay below 32, since Java masks the shift count of 1
		// << interest.
		if (getFlag(2097152)) {
			return true;
		}
		if (getFlag(4194304)) {
			if ((m_occupiedFlags & (1 << interest)) == 0) {
				m_occupiedFlags |= (1 << interest);
				return true;
			}
		} else {
			if (m_occupiedFlags == 0) {
				m_occupiedFlags = -1;
				return true;
			}
		}
		return false;
	}

	/** Mark the current object's interest point as unoccupied */
	public void occupiedRelease(int interest) {
		// Without flag 4194304 the interest index is ignored and the whole object is freed.
		if (getFlag(4194304)) {
			m_occupiedFlags &= ~(1 << interest);
		} else {
			m_occupiedFlags = 0;
		}
	}

	/** Returns true if there is no marked interest point occupied */
	public boolean occupiedIsEmpty() {
		// Flag 2097152 objects always report empty, matching occupiedCapture never setting their
		// bits.
		if (getFlag(2097152)) {
			return true;
		}
		return (m_occupiedFlags == 0);
	}

	/** Returns true if there is at least one unoccupied interest point */
	public boolean occupiedIsAnyAvailable() {
		if (occupiedIsEmpty()) {
			return true;
		}
		int interestCount = Main.m_simWorld
				.getObjectInterestPointCount(getType());
		// Full when every low bit up to interestCount is set: with 3 points, (1<<3)-1 = 7, so
		// flags 0..6 still leave a point free. The non-multi mode stores -1, which reads as full
		// here.
		return (m_occupiedFlags != -1 && m_occupiedFlags < ((1 << interestCount) - 1));
	}

	/** Returns true if the given interest is unoccupied */
	public boolean occupiedIsAvailable(int interest) {
		// In single-claim mode -1 has every bit set, so every point reads as taken. Flag 2097152
		// is not checked here, but such objects never get bits set.
		return ((m_occupiedFlags & (1 << interest)) == 0);
	}

	/**
	 * No persisted value for objects without an id or with flag 16384; they start from 0.
	 */
	private int getObjectValue() {
		if (getId() == -1) {
			return 0;
		} else if (getFlag(16384)) {
			return 0;
		} else {
			return Main.m_simData.getObjectValue(Main.m_simWorld.m_houseId,
					getId());
		}
	}

	private int getObjectValueTime() {
		if (getId() == -1) {
			return -1;
		} else {
			return Main.m_simData.getObjectValueTime(
					Main.m_simWorld.m_houseId, getId());
		}
	}

	/**
	 * Only parent-15 objects and type 65 store their state; break, dirty and on-flags are added as
	 * high bits. Wear points are stored only in house 0 and are ORed into the same low bits as the
	 * state. A dirty type-65 can in state 2 saves 2 | 0x2000000.
	 */
	private void saveObjectValue() {
		if (getId() == -1) {
			return;
		}
		int value = 0;
		if (getParentType() == 15) {
			value = m_state;
		} else if (getType() == 65) {
			value = m_state;
		}
		if (getFlag(33554432) && getRuntimeFlag(256)) {
			value |= 0x1000000;
		}
		if (getFlag(67108864) && getRuntimeFlag(512)) {
			value |= 0x2000000;
		}
		if (Main.m_simWorld.m_houseId == 0 && (getFlag(100663296))) {
			value |= m_breakCleanPoints;
		}
		if (getRuntimeFlag(32768)) {
			value |= 0x8000000;
		}
		if (getRuntimeFlag(16384)) {
			value |= 0x4000000;
		}

		Main.m_simData.saveObjectValue(Main.m_simWorld.m_houseId, getId(), value);
	}

	public boolean isIdle() {
		if (getParentType() == 15) {
			// A plant counts as idle only when neither the main nor the secondary player is
			// animating and it is not in state 1.
			return (!isAnimating() && !isAnimating(1) && m_state != 1);
		} else {
			return (m_state == 0);
		}
	}

	public boolean isActive() {
		if (getParentType() == 15 && (isAnimating() || isAnimating(1))) {
			return false;
		}
		return (m_state == 1);
	}

	/**
	 * The type handler runs before m_state is assigned, so handlers see the old state unless they
	 * set m_state themselves (door, shower, stove and plant do). Parent types are tested before
	 * type 65, and only type 65 is persisted here; plants save through their own methods.
	 */
	protected final void stateTransition(int state) {
		int parent = getParentType();
		if (parent == 2) {
			basinStateTransition(state);
		} else if (parent == 3) {
			bathStateTransition(state);
		} else if (parent == 7) {
			coffeeMachineStateTransition(state);
		} else if (parent == 9) {
			doorStateTransition(state);
		} else if (parent == 16) {
			showerStateTransition(state);
		} else if (parent == 18) {
			stoveStateTransition(state);
		} else if (parent == 15) {
			plantStateTransition(state);
		} else if (getType() == 65) {
			trashCanStateTransition(state);
		}

		m_state = state;
		m_stateTime = 0;

		if (getType() == 65) {
			saveObjectValue();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// update timers and states //
	// /////////////////////////////////////////////////////////////////////////////

	/** Main entry point for map objects */
	public void update(int timeStep) {
		// The wear timer keeps its remainder: 3990 plus a 30 step gives 4020, which adds one point
		// and leaves 20.
		m_stateTime += timeStep;

		if (getFlag(100663296) && !getRuntimeFlag(768)) {
			m_breakCleanTimer += timeStep;
			if (m_breakCleanTimer > 4000) {
				m_breakCleanTimer -= 4000;
				addBreakCleanPoints(1);
			}
		}

		// Runtime flag 1, set by effectPlayAnim for anims 110 and 111, makes the object run at the
		// normal step instead of the given one.
		if (getRuntimeFlag(1)) {
			timeStep = StateInGame.getNormalTimeStep();
		}
		int objType = getType();
		int objParent = getParentType();
		// Bath and plant drive their own extra players; all other objects react to the main
		// animation ending. Parent 7 moves to state 2, which coffeeMachineIsReady reports, and a
		// type-65 can in state 2 returns to state 1.
		if (objParent == 3) {
			bathUpdate(timeStep);
		} else if (objParent == 15) {
			plantUpdate(timeStep);
		} else {
			updateAnim(timeStep);
			if (!isAnimating()) {
				if (objParent == 7) {
					stateTransition(2);
				}
				if (getType() == 65) {
					if (m_state == 2) {
						stateTransition(1);
					}
				}
			}
		}

		// objects that self-destruct
		if (objType == 5) {
			if (!isAnimating()) {
				destroy();
			}
		} else if (objType == 6) {
			if (m_stateTime > 1500) {
				destroy();
			}
		}
	}

	public boolean isInteractivity() {
		int arrayLength = Main.INTERACTIVITIES_LIST.length;
		for (int i = 0; i < arrayLength; i++) {
			if (m_type == Main.INTERACTIVITIES_LIST[i]) {
				return true;
			}
		}
		return false;
	}

	protected void updateAnim(int timeStep) {
		// Timer is reset to -1 before interactEnd, because interactEnd only reverts the animation
		// set when the timer is -1.
		if (m_switchToIdleTimer > -1 && isInteractivity()) {
			m_switchToIdleTimer -= timeStep;
			if (m_switchToIdleTimer < 0) {
				m_switchToIdleTimer = -1;
				interactEnd();
			}
		}

		// The step is converted to fixed point, scaled by a constant factor and shifted back; flag
		// 4096 wins when both flags are set.
		if (getRuntimeFlag(4096)) {
			timeStep = Camera.MathExt_Fmul(timeStep << 16, 49152) >> 16;
		} else if (getRuntimeFlag(2048)) {
			timeStep = Camera.MathExt_Fmul(timeStep << 16, 81920) >> 16;
		}

		// Both players must advance every frame, so the second update is a separate call rather
		// than a short-circuit condition.
		boolean didAnim = updateAnimPlayer(timeStep, 0);
		if (updateAnimPlayer(timeStep, 1)) {
			didAnim = true;
		}

		if (m_effectAnimId != -1 && didAnim) {
			spawnEffects();
		}
	}

	protected boolean updateAnimPlayer(int timeStep, int index) {
		AnimPlayer a = getAnimPlayer(index);
		if (a != null) {
			return a.updateAnim(timeStep);
		}
		return false;
	}

	/**
	 * By default fire points of the main player are used from index 1 on. While the secondary
	 * overlay animates, its fire points are used from index 0 instead, offset by the main player's
	 * fire point 1 or lifted 30 pixels when runtime flag 1024 is set.
	 */
	protected final void spawnEffects() {
		int[] point = s_tempInt10;

		AnimPlayer a = getAnimPlayer(0);
		AnimPlayer b = getAnimPlayer(1);
		int firePointStart = 1;

		AnimPlayer fireAnim = a;
		int firePointHotspotX = 0;
		int firePointHotspotY = 0;
		if ((b != null && b.isAnimating())) {
			firePointStart = 0;
			fireAnim = b;
			if (a.getFirePointCurrFrame(point, 1)) {
				firePointHotspotX = point[0];
				firePointHotspotY = point[1];
			} else if (getRuntimeFlag(1024)) {
				firePointHotspotY = -30;
			}
		}

		int fireCount = fireAnim.getNumFirePointsCurrFrame();
		if (fireCount > firePointStart) {
			// Plants spawn no world effect; they start the effect on one fruit player chosen by
			// the current frame. A ground plant (5 fruit) on frame 3 starts player 2 + 5 - 3 = 4.
			if (getParentType() == 15) {
				int plantAnimFrame = fireAnim.getCurrAnimFrame();
				AnimPlayer fruit = getAnimPlayerCreate(2
						+ fruitPerHarvest() - plantAnimFrame);
				fruit.startAnim(m_effectAnimId, 16);
			} else {
				for (int i = firePointStart; i < fireCount; ++i) {
					// base position
					int px = getPosX();
					int pz = getPosZ();
					int sx = Main.m_simWorld.coordWorldToScreenX(px, pz);
					int sy = Main.m_simWorld.coordWorldToScreenY(px, pz);
					// get relative position
					fireAnim.getFirePointCurrFrame(point, i);
					// add base position
					int newSx = sx
							+ ((point[0] + firePointHotspotX) << 16);
					int newSy = sy
							+ ((point[1] + firePointHotspotY) << 16);
					int worldX = Main.m_simWorld.coordScreenToWorldX(newSx,
							newSy);
					int worldZ = Main.m_simWorld.coordScreenToWorldZ(newSx,
							newSy);
					// The effect is placed at the fire point converted back to world coordinates,
					// so its z offset is the negated pixel height to keep it sorted with this
					// object. Objects with flag 262144 get 2 more.
					int zOffset = -(point[1] + firePointHotspotY);
					if (getFlag(262144)) {
						zOffset += 2;
					}
					StateInGame.createEffectAnim(worldX, worldZ, m_effectAnimId,
							zOffset);
				}
			}
		}
	}

	/**
	 * Always returns false. For parent-9 keys 155, 157 and 158 sourceObject is dereferenced, so it
	 * must be non-null.
	 */
	public boolean respondToAction(int inputKey, MapObjectSim sourceObject) {
		if (getType() == 65) {
			if (inputKey == 153) {
				stateTransition(0);
			}
		} else if (getType() == 7) {
			if (inputKey == 154) {
				int objectId = getId();
				if (objectId != -1) {
					Main.m_simWorld.objectSell(objectId);
				}
				destroy();
			}
		} else if (getParentType() == 9) {
			if (inputKey == 155 || inputKey == 158) {
				stateTransition(1);
				if (sourceObject.getId() == 0) {
					if (!Main.m_simData.getSimCurRelStateFlags(0, 1)) {
						StateInGame.advertiseEvent(23, sourceObject, this);
					}
				}
			} else if (inputKey == 156) {
				// Key 156 only returns the door to state 0 when StateInGame.isObjectAt(0, ...)
				// finds nothing at the door's own position.
				if (!StateInGame.isObjectAt(0, getPosX(), getPosZ())) {
					stateTransition(0);
				}
			} else if (inputKey == 157) {
				if (sourceObject.getId() == 0) {
					StateInGame.advertiseEvent(24, sourceObject, this);
				}
			}
		} else if (getParentType() == 21) {
			// Flags 16384 and 32768 are kept mutually exclusive and persisted as bits 0x4000000
			// and 0x8000000.
			if (inputKey == 138) {
				unsetRuntimeFlag(16384);
				setRuntimeFlag(32768);
				saveObjectValue();
			} else if (inputKey == 137) {
				setRuntimeFlag(16384);
				unsetRuntimeFlag(32768);
				saveObjectValue();
			}
		}

		return false;
	}

	public void breakObject() {
		setRuntimeFlag(256);
		// Parents 14 and 21 are switched off first; turnOff itself adds 15 wear points and saves.
		switch (getParentType()) {
		case 14:
		case 21:
			turnOff();
			break;
		}
		saveObjectValue();

		setSecondaryAnim(107, 20);

		StateInGame.showTutorialMessage((byte) 9, 930, 931);
	}

	public void repairObject() {
		unsetRuntimeFlag(256);
		saveObjectValue();
		stopSecondaryAnim();
	}

	public void dirtyObject() {
		setRuntimeFlag(512);
		saveObjectValue();

		setSecondaryAnim(116, 20);

		StateInGame.showTutorialMessage((byte) 10, 900, 901);
	}

	public void cleanObject() {
		unsetRuntimeFlag(512);
		saveObjectValue();
		stopSecondaryAnim();
	}

	/**
	 * Points only accrue in house 0 and not while the curtain or a fade is active, but the
	 * threshold check still runs. Crossing 300 waits until the player sim is in state 0, 1 or 3.
	 * For example 290 + 15 = 305 breaks a breakable object, or dirties any other.
	 */
	public void addBreakCleanPoints(int points) {
		if (Main.m_simWorld.m_houseId != 0) {
			return;
		} else if (StateInGame.isCurtainActive()
				|| Event.PostEffects_isFading()) {
			// do nothing
		} else {
			m_breakCleanPoints += points;
		}

		if (m_breakCleanPoints > 300) {
			if (StateInGame.m_playerSim.m_simState == 0
					|| StateInGame.m_playerSim.m_simState == 1
					|| StateInGame.m_playerSim.m_simState == 3) {
				m_breakCleanPoints = 0;
				if (this.getFlag(33554432)) {
					breakObject();
				} else {
					dirtyObject();
				}
			}
		}
		saveObjectValue();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// object specific interface //
	// /////////////////////////////////////////////////////////////////////////////

	public void turnOn() {
		int objectParentType = getParentType();
		if (objectParentType == 14
				|| objectParentType == 21
				|| objectParentType == 17) {
			setAnimSetIndex(1);
		}

		// 49152 is 16384 | 32768, so parent 21 only gets the default 32768 when neither choice has
		// been made yet.
		if (objectParentType == 21 && !getRuntimeFlag(49152)) {
			setRuntimeFlag(32768);
		}

		setRuntimeFlag(64);

		addBreakCleanPoints(15);
	}

	public void turnOff() {
		int objectParentType = getParentType();
		if (objectParentType == 14
				|| objectParentType == 21
				|| objectParentType == 17) {
			setAnimSetIndex(0);
		}

		unsetRuntimeFlag(64);

		addBreakCleanPoints(15);
	}

	/**
	 * Clearing 128 first makes setAnim start this animation with flags 16.
	 */
	public void effectPlayAnim(int animId, int zOffset) {
		unsetRuntimeFlag(128);
		setAnim(animId);

		if (animId == 110 || (animId == 111)) {
			setRuntimeFlag(1);
		}

		setZSortOffset(zOffset);
	}

	public void effectShowMoney(int amount) {
		m_effectMoney = amount;
		setAnim(359);
		setZSortOffset(30);
	}

	/**
	 * The text starts 40 pixels above the base and rises by up to 30 more, following a smoothstep
	 * of m_stateTime over 0 to 1500.
	 */
	private void renderMoneyEffect(int sX, int sY) {
		int yOfs = -40
				+ Camera.MathExt_Fmul(
						Camera.MathExt_smoothstepF(0, 1500, m_stateTime), -30);

		SDKString buff = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendMoneyToBuffer(m_effectMoney);
		AnimationManager.TextHandler_drawString(buff, 0, sX, sY + yOfs, 17);
	}

	// basin
	public void basinStart() {
		stateTransition(1);
	}

	public void basinEnd() {
		stateTransition(0);
	}

	private void basinStateTransition(int state) {
		int spritesheet = -1;
		int animSet = 0;

		switch (state) {
		case 1:
			spritesheet = 119;
			animSet = 1;
			break;
		}

		setEffectAnimId(spritesheet);
		setAnimSetIndex(animSet);
	}

	// bath
	public void bathToFill() {
		// Bath states: 0 empty, 2 filling, 1 full, 3 emptying; bathUpdate advances 2 to 1 and 3 to
		// 0 when the water animation ends.
		if (m_state == 0 || m_state == 3) {
			stateTransition(2);
		}
	}

	public void bathToEmpty() {
		if (m_state == 1 || m_state == 2) {
			stateTransition(3);
		}
	}

	public boolean bathIsFull() {
		return (m_state == 1);
	}

	/**
	 * Relies on player 2, which is created by bathStateTransition on the first transition. The
	 * result is a pixel offset plus the water's fire point 0.
	 */
	public void getBathSimPos(int[] pos) {
		int sX = Main.m_simWorld.coordWorldToScreenPixelsX(getPosX(), getPosZ());
		int sY = Main.m_simWorld.coordWorldToScreenPixelsY(getPosX(), getPosZ());
		getAnimPlayer(2).getFirePointCurrFrame(pos, 0);
		pos[0] += sX;
		pos[1] += sY;
	}

	private void bathUpdate(int timeStep) {
		updateAnim(timeStep);
		updateAnimPlayer(timeStep, 2);
		if (!isAnimating(2)) {
			if (m_state == 2) {
				stateTransition(1);
			} else if (m_state == 3) {
				stateTransition(0);
			}
		}
	}

	private void bathStateTransition(int state) {
		int animSet = -1;
		boolean full = true;
		switch (state) {
		case 1:
			animSet = 142;
			break;
		case 2:
			animSet = 141;
			full = false;
			break;
		case 3:
			animSet = 143;
			full = false;
			break;
		}

		// the bath water is drawn by the third anim player
		AnimPlayer water = getAnimPlayerCreate(2);
		if (animSet != -1) {
			int anim = Main.m_simWorld.getAnim(animSet, getFacingDir());
			if (full) {
				water.startAnim(anim, 20);
			} else {
				water.startAnim(anim, 16);
			}
		} else {
			water.setAnimating(false);
		}
	}

	// chairs
	public boolean chairShouldSnap() {
		int tileX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
		int tileZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
		return !Main.m_simWorld.isAgainstWall(tileX, tileZ, 1, 1, getFacingDir());
	}

	// showers
	public void showerStart() {
		stateTransition(1);
	}

	public void showerEnd() {
		addBreakCleanPoints(15);
		stateTransition(0);
	}

	/**
	 * m_state is set here so the switch sees the new value; stateTransition assigns it again
	 * afterwards. The stove below does the same.
	 */
	private void showerStateTransition(int state) {
		m_state = state;

		int spritesheet = -1;
		int animSet = -1;
		switch (m_state) {
		default:
			Debug.ASSERT(false, "invalid state for shower");
			// falls through to the idle state
		case 0:
			spritesheet = -1;
			animSet = 0;
			break;
		case 1:
			spritesheet = 117;
			animSet = 1;
			break;
		}

		setEffectAnimId(spritesheet);
		setAnimSetIndex(animSet);
	}

	// stove
	public void stoveStart() {
		stateTransition(1);
	}

	public void stoveEnd() {
		stateTransition(0);
	}

	private void stoveStateTransition(int state) {
		m_state = state;

		int spritesheet = -1;
		int animSet = -1;
		switch (m_state) {
		default:
			Debug.ASSERT(false, "invalid state for stove");
			// falls through to the idle state
		case 0:
			spritesheet = -1;
			animSet = 0;
			break;
		case 1:
			spritesheet = 117;
			animSet = 1;
			break;
		}

		setEffectAnimId(spritesheet);
		setAnimSetIndex(animSet);
	}

	// trash cans
	public void trashCanKick(MapObjectSim sim) {
		if (StateInGame.m_mapMode == 0) {
			StateInGame.advertiseEvent(21, sim, this);
		}

		setFacingObject(sim);
		// Faces the sim, then turns half round: facing 1 becomes 3.
		setFacingDir((m_facingDir + 2) % 4);

		stateTransition(2);
	}

	private void trashCanStateTransition(int state) {
		Debug.ASSERT(true,
				"idle state for trashcan must be 0 to match default persistant value");

		boolean clearKitchen = true;
		int animSet = 0;

		switch (state) {
		default:
			Debug.ASSERT(false, "invalid state for trashcan");
			// falls through to the idle state
		case 0:
			stopSecondaryAnim();
			animSet = 0;
			break;

		case 1:
			setSecondaryAnim(116, 4);
			animSet = 2;
			break;

		case 2:
			setSecondaryAnim(116, 20);
			animSet = 1;
			clearKitchen = false;
			break;
		}

		// Runtime flag 128 ends up set except in state 2, so later setAnim calls in that state use
		// flags 16.
		setRuntimeFlag(128, clearKitchen);
		setAnimSetIndex(animSet);
	}

	// fridge
	public void fridgeOpen() {
		setAnimSetIndex(1);
	}

	public void fridgeClose() {
		setAnimSetIndex(0);
		addBreakCleanPoints(15);
	}

	// real estate objects
	private final int getHouseTypeString() {
		int simAA = -1;
		int simBB = -1;
		int lotIndex = ArrayHandler.indexOf(getType(),
				Main.m_simWorld.d_houseMacroObjects);
		int simCount = Main.m_simData.getSimCount();
		for (int i = 0; i < simCount; ++i) {
			if (Main.m_simData.getSimHome(i) == lotIndex) {
				if (simAA == -1) {
					simAA = i;
				} else if (simBB == -1) {
					simBB = i;
				}
			}
		}
		if (simAA == -1 && simBB == -1) {
			return 605;
		}
		SDKString a = null;
		if (simAA == 0) {
			a = ArrayHandler.Rms_getSimName();
		} else {
			a = AnimationManager.TextHandler_getString(Main.m_simData
					.getSimName(simAA));
		}
		if (simBB == -1) {
			AnimationManager.TextHandler_dynamicString(-10, 606, a);
		} else {
			SDKString b = AnimationManager.TextHandler_getString(Main.m_simData
					.getSimName(simBB));
			AnimationManager.TextHandler_dynamicString(-10, 607, a, b);
		}
		return -10;
	}

	// plants
	private static final int plantForSeed(int seedType) {
		switch (seedType) {
		case 30:
			return 42;
		case 31:
			return 45;
		case 32:
			return 43;
		case 33:
			return 46;
		case 34:
			return 44;
		}
		Debug.ASSERT(false, "invalid seed type");
		return -1;
	}

	private static final int fruitAnimForPlant(int plantType, int level) {
		switch (plantType) {
		case 42:
			return 443;
		case 43:
			return 444;
		case 44:
			return 445;
		case 45:
			if (level == 0) {
				return 447;
			} else {
				return 448;
			}
		case 46:
			if (level == 0) {
				return 441;
			} else {
				return 442;
			}
		}
		Debug.ASSERT(false, "invalid plant type");
		return -1;
	}

	private static final int fruitItemForPlant(int plantType) {
		switch (plantType) {
		case 42:
			return 36;
		case 43:
			return 54;
		case 44:
			return 35;
		case 45:
			return 37;
		case 46:
			return 46;
		}
		Debug.ASSERT(false, "invalid plant type");
		return -1;
	}

	/**
	 * Also sets how many fruit players exist: slots 2 to 6 for ground plants, 2 to 9 otherwise.
	 */
	private int fruitPerHarvest() {
		if (isGroundPlant()) {
			return 5;
		} else {
			return 8;
		}
	}

	/**
	 * Reads the type table for the current type rather than m_flags, which keeps the flags from
	 * init even after plantSeed or plantUproot change m_type.
	 */
	private boolean isGroundPlant() {
		return ((Main.m_simWorld.d_objectFlags[getType()] & 0x10000) != 0);
	}

	/**
	 * Changes the type both locally and in the world, then enters seeded state 2 directly without
	 * stateTransition; m_flags is not reloaded for the new type.
	 */
	public void plantSeed(int seedType) {
		GlobalConstants.PMDebug_println("plantSeed");
		int newType = plantForSeed(seedType);
		m_type = newType;
		Main.m_simWorld.objectChange(getId(), newType);
		m_typeString = Main.m_simWorld.d_objectStringIds[newType];
		m_state = 2;
		saveObjectValue();
		unsetRuntimeFlag(128);
		if (isGroundPlant()) {
			setAnim(450);
			setSecondaryAnim(446, 16);
			setEffectAnimId(fruitAnimForPlant(newType, 0));
		} else {
			setAnim(451);
		}

		GlobalConstants.PMDebug_println("plantSeeded");
	}

	public void plantGrow() {
		GlobalConstants.PMDebug_println("plantGrow");

		// Seeded (2) goes straight to fruiting (1) for ground plants, or to grown (3) otherwise;
		// grown (3) goes to fruiting (1).
		switch (m_state) {
		default:
			Debug.ASSERT(false, "invalid state for plant growth");
			// falls through to the seeded state
		case 2:
			if (isGroundPlant()) {
				m_state = 1;
				unsetRuntimeFlag(128);
				setAnim(450);
				setSecondaryAnim(446, 16);
				setEffectAnimId(fruitAnimForPlant(getType(), 1));
			} else {
				m_state = 3;
				unsetRuntimeFlag(128);
				setAnim(452);
			}
			break;
		case 3:
			m_state = 1;
			unsetRuntimeFlag(128);
			setAnim(453);
			setSecondaryAnim(454, 16);
			setEffectAnimId(fruitAnimForPlant(getType(), 0));
			break;
		}
		saveObjectValue();

		GlobalConstants.PMDebug_println("plantGrowing");
	}

	/**
	 * Anim 359 marks fruit as cleared; render2D skips the fruit pass when the secondary player
	 * shows 359.
	 */
	private void plantClearFruit() {
		setSecondaryAnim(359, 16);
		for (int i = 2; i <= 9; ++i) {
			AnimPlayer fruit = getAnimPlayer(i);
			if (fruit != null) {
				fruit.startAnim(359, 16);
			}
		}
	}

	/**
	 * Fills players from 2 + n - 1 down to 2 and freezes each on its last frame; with n = 5 that
	 * is players 6, 5, 4, 3 and 2.
	 */
	private void plantCreateFruit(int level) {
		int fruitAnim = fruitAnimForPlant(getType(), level);
		int fruitIndex = fruitPerHarvest();
		int fruitAnim0 = 2 + fruitIndex - 1;
		for (int i = 0; i < fruitIndex; ++i) {
			AnimPlayer fruit = getAnimPlayerCreate(fruitAnim0 - i);
			fruit.startAnim(fruitAnim, 16);
			fruit.setLastFrame();
		}
	}

	public void plantHarvest() {
		GlobalConstants.PMDebug_println("plantHarvest");

		int item = fruitItemForPlant(getType());
		int count = fruitPerHarvest();
		// Runtime flag 65536 is a one-shot bonus: 5 becomes 7 and the flag is cleared.
		if (getRuntimeFlag(65536)) {
			count = count + 2;
			unsetRuntimeFlag(65536);
		}
		Main.m_simData.dreamCompleteEvent(44);
		int amount = Main.m_simData.adjustInventory(item, count);
		StateInGame.showGetItem(item, amount, 56, 360);

		// Ground plants become a stump of type 41 in state 0; other plants go back to grown state
		// 3 to fruit again.
		if (isGroundPlant()) {
			// change to stump
			plantUproot();
		} else {
			stateTransition(3);
		}
		plantClearFruit();
		saveObjectValue();
	}

	public void plantUproot() {
		m_type = 41;
		Main.m_simWorld.objectChange(getId(), 41);
		m_typeString = Main.m_simWorld.d_objectStringIds[41];
		m_state = 0;

		plantClearFruit();
		unsetRuntimeFlag(128);
		setAnim(449);
		saveObjectValue();

		GlobalConstants.PMDebug_println("plantUprooted");
	}

	/**
	 * Used when restoring a saved plant, so every animation is jumped to its last frame to show
	 * the final pose without replaying growth.
	 */
	private void plantStateTransition(int state) {
		m_state = state;

		int mainAnim;
		switch (m_state) {
		default:
			Debug.ASSERT(false, "invalid state for shower");
			// falls through to the uprooted state
		case 0:
			mainAnim = 449;
			break;

		case 1: {
			plantCreateFruit(1);
			int anim = 454;
			mainAnim = 453;
			if (isGroundPlant()) {
				anim = 446;
				mainAnim = 450;
			}
			AnimPlayer secondary = getAnimPlayerCreate(1);
			secondary.startAnim(anim, 16);
			secondary.setLastFrame();
			break;
		}

		case 2:
			if (isGroundPlant()) {
				plantCreateFruit(0);
				mainAnim = 450;
				AnimPlayer secondary = getAnimPlayerCreate(1);
				secondary.startAnim(446, 16);
				secondary.setLastFrame();
				break;
			}
			mainAnim = 451;
			break;

		case 3:
			mainAnim = 452;
			break;
		}

		unsetRuntimeFlag(128);
		setAnim(mainAnim);
		getAnimPlayer(0).setLastFrame();
	}

	/**
	 * Fruit players are advanced before updateAnim so spawnEffects sees this frame's fruit.
	 */
	private void plantUpdate(int timeStep) {
		int fruitIndex = fruitPerHarvest();
		for (int i = 0; i < fruitIndex; ++i) {
			updateAnimPlayer(timeStep, 2 + i);
		}
		updateAnim(timeStep);
	}

	// telephone
	public void phonePickup() {
		setAnimSetIndex(1);
	}

	public void phoneHangup() {
		setAnimSetIndex(0);
	}

	/**
	 * Leaves m_switchToIdleTimer as it is, unlike the timed overload below.
	 */
	public void interactStart() {
		setAnimSetIndex(1);
	}
	
	public void interactStart(int timeout) {
		m_switchToIdleTimer = timeout;
		setAnimSetIndex(1);
	}
	
	public void interactEnd() {
		if (m_switchToIdleTimer == -1) {
			setAnimSetIndex(0);
		}
	}

	// coffeemachine
	public void coffeeMachineActivate() {
		stateTransition(1);
	}

	public void coffeeMachineDeactivate() {
		stateTransition(0);
	}

	/**
	 * Any state other than 1, including ready state 2, turns effects off and shows set index 0.
	 */
	private void coffeeMachineStateTransition(int state) {
		int anim = -1;
		int animSetIdx = 0;
		boolean clearKitchen = true;

		if (state == 1) {
			anim = 117;
			animSetIdx = 1;
			clearKitchen = false;
		}

		m_effectAnimId = (short) anim;
		setRuntimeFlag(128, clearKitchen);
		setAnimSetIndex(animSetIdx);
	}

	public boolean coffeeMachineIsReady() {
		return (m_state == 2);
	}

	// door
	private void doorStateTransition(int state) {
		m_state = state;

		int animIdx = -1;
		int zOffset = 0;

		switch (state) {
		case 0:
			animIdx = 0;
			zOffset = 0;
			unsetRuntimeFlag(64);
			break;

		case 1:
			animIdx = 1;
			zOffset = -15;
			setRuntimeFlag(64);
			break;
		}

		setAnimSetIndex(animIdx);
		applyFootprint(!getRuntimeFlag(64));
		setZSortOffset(zOffset);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// animation //
	// /////////////////////////////////////////////////////////////////////////////

	public AnimPlayer getAnimPlayer(int index) {
		// Returns null past the array end; slots inside it may also still be null.
		if (index < m_animPlayers.length) {
			return m_animPlayers[index];
		} else {
			return null;
		}
	}

	/**
	 * Grows the array to index + 1, keeping existing players. New players start not animating, so
	 * render2D and the isAnimating checks ignore them until started.
	 */
	protected AnimPlayer getAnimPlayerCreate(int index) {
		if (index >= m_animPlayers.length) {
			AnimPlayer[] tmp = new AnimPlayer[index + 1];
			System.arraycopy(m_animPlayers, 0, tmp, 0, m_animPlayers.length);
			m_animPlayers = tmp;
		}
		if (m_animPlayers[index] == null) {
			AnimPlayer a = m_animPlayers[index] = new AnimPlayer();
			a.setAnimating(false);
		}
		return m_animPlayers[index];
	}

	protected void setSecondaryAnim(int anim, int flags) {
		AnimPlayer p2 = getAnimPlayerCreate(1);
		p2.startAnim(anim, flags);
	}

	protected void stopSecondaryAnim() {
		AnimPlayer p2 = getAnimPlayer(1);
		if (p2 != null) {
			p2.setAnimating(false);
		}
	}

	public void setEffectAnimId(int anim) {
		m_effectAnimId = (short) anim;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// rendering //
	// /////////////////////////////////////////////////////////////////////////////

	public int getZSortOrderLeft() {
		updateCachedStuff();
		return m_cachedZSortOrderLeft;
	}

	public int getZSortOrderRight() {
		updateCachedStuff();
		return m_cachedZSortOrderRight;
	}

	public void setZSortOffset(int offset) {
		m_zSortOffsetLeft = offset;
		m_zSortOffsetRight = offset;
		m_updateCachedStuff = true; // because we may have already updated when
									// the position changed
	}

	/**
	 * A third target asserts and is dropped.
	 */
	public void setPostRenderTarget(MapObjectSim simObject) {
		if (m_postRenderTarget1 == null) {
			m_postRenderTarget1 = simObject;
		} else if (m_postRenderTarget2 == null) {
			m_postRenderTarget2 = simObject;
		} else {
			Debug.ASSERT(false, "can't have three post-render targets");
		}
	}

	/**
	 * Both slots are checked, so a sim held in both is released from both.
	 */
	public void releasePostRenderTarget(MapObjectSim simObject) {
		if (m_postRenderTarget1 != null && m_postRenderTarget1.equals(simObject)) {
			m_postRenderTarget1 = null;
		}
		if (m_postRenderTarget2 != null && m_postRenderTarget2.equals(simObject)) {
			m_postRenderTarget2 = null;
		}
	}

	/**
	 * The base pixel is camera pixel plus the object's pixel position, with the camera Z offset
	 * shifted down by 16 to pixels. Type 6 only draws the money text.
	 */
	public void render2D() {
		int px, py;
		int[] point = s_tempInt10;

		// screen position
		px = Main.m_simWorld.getCameraPixelX();
		py = Main.m_simWorld.getCameraPixelY()
				- (StateInGame.camOffsetZ >> 16);

		int sX0 = px + Main.m_simWorld.coordWorldToScreenPixelsX(getPosX(), getPosZ());
		int sY0 = py + Main.m_simWorld.coordWorldToScreenPixelsY(getPosX(), getPosZ());

		if (getType() == 6) {
			renderMoneyEffect(sX0, sY0);
			return;
		}

		AnimPlayer a = getAnimPlayer(0);
		a.drawAnim(sX0, sY0);

		int parent = getParentType();

		// starting position is base position
		int sX = sX0;
		int sY = sY0;

		// draw second anim on top of first; use attach point if available,
		// else adopt first anim's sit point
		AnimPlayer b = getAnimPlayer(1);
		// The overlay is attached at the main animation's fire point 1, else fire point 0, else
		// the base.
		if (b != null) {
			if (b.isAnimating()) {
				if (a.getFirePointCurrFrame(point, 1)) {
					sX += point[0];
					sY += point[1];
				} else if (a.getFirePointCurrFrame(point, 0)) {
					sX += point[0];
					sY += point[1];
				}

				b.drawAnim(sX, sY);
			}
		}

		if (parent == 15) {
			// draw fruit on top of plant
			if (b != null) {
				int animId = b.getAnimID();
				if (animId != 359) {
					int fruitCount = fruitPerHarvest();
					// Fruit player 2 + i is placed at the overlay's fire point on frame n - i, so
					// with 5 fruit player 2 uses frame 5 and player 6 frame 1.
					for (int i = fruitCount - 1; i >= 0; --i) {
						AnimPlayer fruit = getAnimPlayer(2 + i);
						if (fruit != null) {
							AnimationManager.getAnimFrameFirePoint(point,
									animId, fruitCount - i, 0);
							fruit.drawAnim(sX + point[0], sY + point[1]);
						}
					}
				}
			}
		}
		if (parent == 3) {
			AnimPlayer bath = getAnimPlayer(2);
			if (bath.isAnimating()) {
				bath.drawAnim(sX0, sY0);
			}
		}

		// Sims using the object are drawn here, then frame 0 of the object's index-1 anim set is
		// drawn over them.
		if (getFlag(16777216)) {
			if (m_postRenderTarget1 != null) {
				m_postRenderTarget1.render2DPost();
			}
			if (m_postRenderTarget2 != null) {
				m_postRenderTarget2.render2DPost();
			}

			int animSetIdx = Main.m_simWorld.getObjectAnimSetId(getType(), 1);
			AnimationManager.drawAnimFrame(
					Main.m_simWorld.getAnim(animSetIdx, getFacingDir()), 0, sX0,
					sY0);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// construction //
	// /////////////////////////////////////////////////////////////////////////////

	public void createBuildContextMenu(short[] menu) {
		// An object in use only gets item 63; otherwise rotate (98), move (85) and sell (100) are
		// added when allowed.
		Main.menuClear(menu, m_typeString);

		if (!buildInUse()) {
			if (buildCanRotate()) {
				Main.menuAppendItem(menu, 98);
			}
			if (buildCanMove()) {
				Main.menuAppendItem(menu, 85);
			}
			if (buildCanSell()) {
				Main.menuAppendItem(menu, 100);
			}
		} else {
			Main.menuAppendItem(menu, 63);
		}
	}

	/**
	 * Flag 262144 and flag 4 objects never touch tile attributes. Others paint a rectangle that
	 * ends at the object's tile, with width and height swapped for facings 1 and 3. Tile (10, 7)
	 * with a rotated 3 by 2 footprint covers x 8 to 10 and z 6 to 7.
	 */
	public void applyFootprint(boolean blocks) {
		if (getFlag(262144)) {
			setZSortOffset(2);
			return;
		}

		if (getFlag(4)) {
			if (getType() == 9) {
				setZSortOffset(2);
			}
			return;
		}

		int cX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
		int cZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());

		int fw = Main.m_simWorld.d_objectFootprintWidths[getType()];
		int fh = Main.m_simWorld.d_objectFootprintHeights[getType()];

		if (getFacingDir() == 1 || getFacingDir() == 3) {
			int temp = fw;
			fw = fh;
			fh = temp;
		}

		int andMask;
		int orMask;
		// Blocking keeps all existing bits and adds 32 for parent 9 or 128 for others; lifting
		// clears both 0x80 and 0x20.
		if (blocks) {
			andMask = 255;
			if (getParentType() == 9) {
				orMask = 32;
			} else {
				orMask = 128;
			}
		} else {
			andMask = ~(0x80 | 0x20);
			orMask = 0;
		}
		Main.m_simWorld.paintAttributes(cX - fw + 1, cZ - fh + 1, fw, fh, andMask, orMask);

		m_footprintWidth = (byte) fw;
		m_footprintHeight = (byte) fh;

		int type = m_type;
		if (getFlag(8388608)) {
			setZSortOffset(-16);
		} else if (getFlag(8)) {
			setZSortOffset(0);
		} else if (type == 63) {
			setZSortOffset(-9);
		} else if (type == 52) {
			setZSortOffset(-10);
		} else if (fw != 0 && fh != 0) {
			// Default offsets sort by footprint size: 3 by 2 gives -20 on the left and -12 on the
			// right.
			m_zSortOffsetLeft = -8 * fw + 4;
			m_zSortOffsetRight = -8 * fh + 4;
		}
		m_updateCachedStuff = true; // because we already updated when the position
									// (just above) changed
	}

	public int getFacingDir() {
		return m_facingDir;
	}

	/**
	 * Only a real change marks the cache and re-resolves the anim set for the new direction;
	 * objects with m_animSetId -1 keep their current animation.
	 */
	public void setFacingDir(int dir) {
		if (m_facingDir != dir) {
			m_updateCachedStuff = true; // we may have already updated when the
										// position-change happened
			m_facingDir = dir;
			// Set facing dir should force the anim to refresh on the new anim
			// angle
			if (m_animSetId != -1) {
				setAnimSet(m_animSetId);
			}
		}
	}

	/**
	 * The dominant axis picks the direction: +x is 0, +z is 1, -x is 2 and -z is 3. Ties go to the
	 * z axis, so (3, -3) faces 3.
	 */
	public void setFacingDir(int dx, int dy) {
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx < 0) {
				setFacingDir(2);
			} else {
				setFacingDir(0);
			}
		} else {
			if (dy < 0) {
				setFacingDir(3);
			} else {
				setFacingDir(1);
			}
		}
	}

	/**
	 * The target point is moved toward the lower-coordinate end of the object's painted footprint
	 * by (size - 1) << 18 per axis before the facing is chosen.
	 */
	public void setFacingObject(MapObject object) {
		int dx = Math.max(object.m_footprintWidth - 1, 0);
		int dz = Math.max(object.m_footprintHeight - 1, 0);
		int px = object.getPosX() - (dx << 18);
		int pz = object.getPosZ() - (dz << 18);
		setFacingDir(px - getPosX(), pz - getPosZ());
	}

	public void setAnim(int anim) {
		if (getRuntimeFlag(128)) {
			getAnimPlayer(0).startAnim(anim, 20);
		} else {
			getAnimPlayer(0).startAnim(anim, 16);
		}
	}

	/**
	 * Safe without a null check because the constructor always fills slot 0.
	 */
	public boolean isAnimating() {
		return m_animPlayers[0].isAnimating();
	}

	public boolean isAnimating(int index) {
		AnimPlayer a = getAnimPlayer(index);
		return (a != null && a.isAnimating());
	}

	/**
	 * Storing the id lets later setFacingDir calls pick the same set at the new angle.
	 */
	public void setAnimSet(int animSetId) {
		m_animSetId = (short) animSetId;
		setAnim(Main.m_simWorld.getAnim(animSetId, getFacingDir()));
	}

	public void setAnimSetIndex(int index) {
		setAnimSet(Main.m_simWorld.getObjectAnimSetId(getType(), index));
	}

	// /////////////////////////////////////////////////////////////////////////////
	// extras //
	// /////////////////////////////////////////////////////////////////////////////

	public boolean buildInUse() {
		// check if the object slot is occupied
		if (m_occupiedFlags != 0) {
			return true;
		}

		// (benches only) checks if the top area of the bench holds an object
		if (getFlag(131072)) {
			int objType = getType();
			int objWidth = Main.m_simWorld.d_objectFootprintWidths[objType];
			int objHeight = Main.m_simWorld.d_objectFootprintHeights[objType];

			if ((getFacingDir() == 1 || getFacingDir() == 3)) {
				int temp = objWidth;
				objWidth = objHeight;
				objHeight = temp;
			}

			int objX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
			int objZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
			for (int x = 0; x < objWidth; x++) {
				for (int z = 0; z < objHeight; z++) {
					if (Main.m_simWorld.isBenchTopObjectAt(objX - x, objZ - z)) {
						return true;
					}
				}
			}
		}

		// checks if any sim uses the object
		MapObjectSim[] simArray = StateInGame.getSimObjects();
		for (int i = 0, ii = simArray.length; i < ii; i++) {
			if (simArray[i].getPostureObject() != null) {
				if (simArray[i].getPostureObject().equals(this)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean buildCanSell() {
		if (Main.m_simWorld.d_objectSellPrices[m_type] <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Lifts its own footprint so its own tiles count as free, counts build points, removes them,
	 * then repaints as blocking.
	 */
	public boolean buildCanMove() {
		applyFootprint(false);
		int points = Main.m_simWorld.createBuildPoints(getType());
		StateInGame.removeBuildPoints();
		applyFootprint(true);
		return (points >= 1);
	}

	public boolean buildCanRotate() {
		if (getNextValidRotation() != getFacingDir()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the facing dir if there is no free slot found
	 */
	private int getNextValidRotation() {
		boolean preOccupied = getFlag(262144);
		if (!preOccupied) {
			applyFootprint(false); // temporarily set to unoccupied so the
									// current position isn't obstructed
		}
		int dir0 = getFacingDir();
		int tileX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
		int tileZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
		int rFlags = Main.m_simWorld.getObjectValidRotations(getType(),
				tileX, tileZ);
		Debug.ASSERT(rFlags != 0, "object in invalid position");
		int nextDir = dir0;
		for (int i = 1; i <= 4; ++i) {
			int dir = (dir0 + i) % 4;
			if ((rFlags & SimWorld.ROTATION_FLAGS[dir]) != 0) {
				nextDir = dir;
				break;
			}
		}
		if (!preOccupied) {
			applyFootprint(true);
		}
		return nextDir;
	}

	/**
	 * getNextValidRotation is evaluated after the lift, and reposition lifts again harmlessly
	 * before the footprint is repainted at the new facing.
	 */
	public void buildRotate() {
		applyFootprint(false);
		reposition(getPosX(), getPosZ(), getNextValidRotation());
		applyFootprint(true);
	}

	public String toString() {
		return "";
	}
}
