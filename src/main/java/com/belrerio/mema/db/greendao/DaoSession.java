/*
 * Builds one data-access object per persisted entity class over a single Database and registers
 * each one under its entity class, so callers can find a DAO by entity type. The constructor calls
 * config once per DAO. Each call copies the shared per-DAO configuration, attaches an identity
 * scope of the requested kind, and records the copy in daoConfigs. clear later walks that same
 * list to empty every scope, so it reaches exactly the DAOs that went through config. The session
 * and all of its DAOs work over the one database handle passed in.
 */
package com.belrerio.mema.db.greendao;

import com.belrerio.mema.db.entity.AreaEntity;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.db.entity.BindInfo;
import com.belrerio.mema.db.entity.CadenceZoneEntity;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.db.entity.CityEntity;
import com.belrerio.mema.db.entity.DeviceDataPageEntity;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.db.entity.FileUploadEntity;
import com.belrerio.mema.db.entity.GuideEntity;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.LanguageEntity;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.db.entity.LevelCondEntity;
import com.belrerio.mema.db.entity.LocalDataEntity;
import com.belrerio.mema.db.entity.LocalNewsEntity;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.db.entity.LocalRecordSessionEntity;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.ProvinceEntity;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.db.entity.RecordSessionEntity;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.db.entity.SearchHistoryEntity;
import com.belrerio.mema.db.entity.SearchRouteRecordEntity;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;
import com.belrerio.mema.db.entity.SpeedZoneEntity;
import com.belrerio.mema.db.entity.TeamAtInfoEntity;
import com.belrerio.mema.db.entity.TeamInfoEntity;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;
import com.belrerio.mema.network.bean.TeamSettingEntity;
import com.belrerio.mema.db.entity.TranslationEntity;
import com.belrerio.mema.db.entity.TutorialEntity;
import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.db.entity.WheelEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one DAO per entity, reached through {@link #getDao(Class)}.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session DaoConfig copies, one appended per DAO by config, in registration order. clear
     * iterates this list, so a DAO whose config did not pass through config would keep its cached
     * entities after clear.
     */
    private final List<DaoConfig> daoConfigs = new ArrayList<>();

    /**
     * daoConfigMap must hold an entry for every DAO class registered below. Its entries are only
     * read and cloned here and are never changed by this code, so one map can feed several
     * sessions, each with its own identity scopes. type sets the kind of identity scope every
     * clone receives.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires this call first, so the base session is set up over db before any DAO is
        // constructed with this session as its owner.
        super(db);
        // Each line pairs an entity class with a DAO built from its own cloned config and a
        // back-reference to this session. The entity class passed to registerDao is the key for
        // later lookups, so it has to be the class that the DAO's generic type manages.
        registerDao(AreaEntity.class, new AreaEntityDao(config(AreaEntityDao.class, daoConfigMap, type), this));
        registerDao(AuthorEntity.class, new AuthorEntityDao(config(AuthorEntityDao.class, daoConfigMap, type), this));
        registerDao(BindInfo.class, new BindInfoDao(config(BindInfoDao.class, daoConfigMap, type), this));
        registerDao(CadenceZoneEntity.class, new CadenceZoneEntityDao(config(CadenceZoneEntityDao.class, daoConfigMap, type), this));
        registerDao(ChatMessageEntity.class, new ChatMessageEntityDao(config(ChatMessageEntityDao.class, daoConfigMap, type), this));
        registerDao(ChatSessionEntity.class, new ChatSessionEntityDao(config(ChatSessionEntityDao.class, daoConfigMap, type), this));
        registerDao(CityEntity.class, new CityEntityDao(config(CityEntityDao.class, daoConfigMap, type), this));
        registerDao(DeviceDataPageEntity.class, new DeviceDataPageEntityDao(config(DeviceDataPageEntityDao.class, daoConfigMap, type), this));
        // DeviceInformation and DeviceInformationEntity are distinct classes with distinct DAOs
        // and tables, DEVICE_INFORMATION and DEVICE_INFORMATION_ENTITY. Rows saved through one are
        // never seen through the other.
        registerDao(DeviceInformation.class, new DeviceInformationDao(config(DeviceInformationDao.class, daoConfigMap, type), this));
        registerDao(DeviceInformationEntity.class, new DeviceInformationEntityDao(config(DeviceInformationEntityDao.class, daoConfigMap, type), this));
        registerDao(DeviceRecordEntity.class, new DeviceRecordEntityDao(config(DeviceRecordEntityDao.class, daoConfigMap, type), this));
        registerDao(DeviceSettingEntity.class, new DeviceSettingEntityDao(config(DeviceSettingEntityDao.class, daoConfigMap, type), this));
        registerDao(FileUploadEntity.class, new FileUploadEntityDao(config(FileUploadEntityDao.class, daoConfigMap, type), this));
        registerDao(GuideEntity.class, new GuideEntityDao(config(GuideEntityDao.class, daoConfigMap, type), this));
        registerDao(HeartZoneEntity.class, new HeartZoneEntityDao(config(HeartZoneEntityDao.class, daoConfigMap, type), this));
        registerDao(LanguageEntity.class, new LanguageEntityDao(config(LanguageEntityDao.class, daoConfigMap, type), this));
        registerDao(LedImageEntity.class, new LedImageEntityDao(config(LedImageEntityDao.class, daoConfigMap, type), this));
        registerDao(LedSensorEntity.class, new LedSensorEntityDao(config(LedSensorEntityDao.class, daoConfigMap, type), this));
        registerDao(LevelAward.class, new LevelAwardDao(config(LevelAwardDao.class, daoConfigMap, type), this));
        registerDao(LevelCondEntity.class, new LevelCondEntityDao(config(LevelCondEntityDao.class, daoConfigMap, type), this));
        registerDao(LocalDataEntity.class, new LocalDataEntityDao(config(LocalDataEntityDao.class, daoConfigMap, type), this));
        registerDao(LocalNewsEntity.class, new LocalNewsEntityDao(config(LocalNewsEntityDao.class, daoConfigMap, type), this));
        registerDao(LocalRecordEntity.class, new LocalRecordEntityDao(config(LocalRecordEntityDao.class, daoConfigMap, type), this));
        registerDao(LocalRecordSessionEntity.class, new LocalRecordSessionEntityDao(config(LocalRecordSessionEntityDao.class, daoConfigMap, type), this));
        registerDao(MotionDetailEntity.class, new MotionDetailEntityDao(config(MotionDetailEntityDao.class, daoConfigMap, type), this));
        registerDao(MotionInfoEntity.class, new MotionInfoEntityDao(config(MotionInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(PendantInfoEntity.class, new PendantInfoEntityDao(config(PendantInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(PointTypeEntity.class, new PointTypeEntityDao(config(PointTypeEntityDao.class, daoConfigMap, type), this));
        registerDao(PowerZoneEntity.class, new PowerZoneEntityDao(config(PowerZoneEntityDao.class, daoConfigMap, type), this));
        registerDao(ProvinceEntity.class, new ProvinceEntityDao(config(ProvinceEntityDao.class, daoConfigMap, type), this));
        registerDao(RecordMergeEntity.class, new RecordMergeEntityDao(config(RecordMergeEntityDao.class, daoConfigMap, type), this));
        registerDao(RecordSessionEntity.class, new RecordSessionEntityDao(config(RecordSessionEntityDao.class, daoConfigMap, type), this));
        registerDao(RouteInfoEntity.class, new RouteInfoEntityDao(config(RouteInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(RouteOpEntity.class, new RouteOpEntityDao(config(RouteOpEntityDao.class, daoConfigMap, type), this));
        registerDao(SearchCacheEntity.class, new SearchCacheEntityDao(config(SearchCacheEntityDao.class, daoConfigMap, type), this));
        registerDao(SearchHistoryEntity.class, new SearchHistoryEntityDao(config(SearchHistoryEntityDao.class, daoConfigMap, type), this));
        registerDao(SearchRouteRecordEntity.class, new SearchRouteRecordEntityDao(config(SearchRouteRecordEntityDao.class, daoConfigMap, type), this));
        registerDao(SensorEntity.class, new SensorEntityDao(config(SensorEntityDao.class, daoConfigMap, type), this));
        registerDao(SensorRadioEntity.class, new SensorRadioEntityDao(config(SensorRadioEntityDao.class, daoConfigMap, type), this));
        registerDao(SpeedZoneEntity.class, new SpeedZoneEntityDao(config(SpeedZoneEntityDao.class, daoConfigMap, type), this));
        registerDao(TeamAtInfoEntity.class, new TeamAtInfoEntityDao(config(TeamAtInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(TeamInfoEntity.class, new TeamInfoEntityDao(config(TeamInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(TeamPeopleEntity.class, new TeamPeopleEntityDao(config(TeamPeopleEntityDao.class, daoConfigMap, type), this));
        registerDao(TeamPeopleReviewEntity.class, new TeamPeopleReviewEntityDao(config(TeamPeopleReviewEntityDao.class, daoConfigMap, type), this));
        // TeamSettingEntity comes from the network.bean package rather than db.entity, yet it is
        // registered the same way and needs its own entry in daoConfigMap like the rest.
        registerDao(TeamSettingEntity.class, new TeamSettingEntityDao(config(TeamSettingEntityDao.class, daoConfigMap, type), this));
        registerDao(TranslationEntity.class, new TranslationEntityDao(config(TranslationEntityDao.class, daoConfigMap, type), this));
        registerDao(TutorialEntity.class, new TutorialEntityDao(config(TutorialEntityDao.class, daoConfigMap, type), this));
        registerDao(UserInfoEntity.class, new UserInfoEntityDao(config(UserInfoEntityDao.class, daoConfigMap, type), this));
        registerDao(WarningEntity.class, new WarningEntityDao(config(WarningEntityDao.class, daoConfigMap, type), this));
        registerDao(WheelEntity.class, new WheelEntityDao(config(WheelEntityDao.class, daoConfigMap, type), this));
    }

    /**
     * Produces the configuration a single DAO runs with and keeps a reference to it for clear. The
     * constructor calls it once per DAO, inside each registerDao line.
     */
    private DaoConfig config(Class<? extends AbstractDao<?, ?>> daoClass,
                             Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, IdentityScopeType type) {
        // The clone gives this session its own config object, so setting an identity scope on it
        // leaves the shared map entry untouched. If daoConfigMap has no entry for daoClass, get
        // returns null and the clone call throws NullPointerException, which aborts construction
        // of the whole session.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        // The scope kind comes from type and is the same for every DAO in the session.
        daoConfig.initIdentityScope(type);
        // Recorded before returning so that clear can reach this config's identity scope later.
        daoConfigs.add(daoConfig);
        return daoConfig;
    }

    /**
     * Empties the identity scope of every DAO created by this session, in registration order, so
     * later loads build entities from the database instead of handing back cached instances. Rows
     * in the database are not touched.
     */
    public void clear() {
        for (DaoConfig daoConfig : daoConfigs) {
            daoConfig.clearIdentityScope();
        }
    }

}
