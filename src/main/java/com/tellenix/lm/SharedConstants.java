package com.tellenix.lm;

/**
 * Constants shared by the binary message library, the tools and the licence server.
 * Every constant that travels in a message has a stable numeric id: never renumber one.
 */
public class SharedConstants
{
    /** An enum whose constants carry a stable numeric id. */
    interface Identified
    {
        /**
         * This value, not ordinal(), is what travels in a message, so it must stay fixed even if
         * constants are reordered.
         */
        int getId();
    }

    /**
     * Linear scan in declaration order. The first constant with the id wins, and the result is
     * null when none has it. Ids are explicit, so reordering constants never changes them, but it
     * would change the winner if two constants shared an id.
     */
    static <E extends Enum<E> & Identified> E find(Class<E> type, int id)
    {
        for (E e : type.getEnumConstants())
            if (e.getId() == id)
                return e;
        return null;
    }

    /**
     * Null or unknown names give null. The input is trimmed and each '-' becomes '_' before a
     * case-blind match, so " rsa-2048-sha2-256 " finds RSA_2048_SHA2_256.
     */
    static <E extends Enum<E>> E parseName(Class<E> type, String name)
    {
        if (name == null)
            return null;
        for (E e : type.getEnumConstants())
            if (e.name().equalsIgnoreCase(name.trim().replace('-', '_')))
                return e;
        return null;
    }

    /**
     * Property names: the tag of each property in a binary message.  The MAX_PROP_PROTOCOL_n and
     * MAX_PROP_RELEASE_a_b_c markers hold the highest id known to that protocol level or release;
     * they never appear in a message.
     */
    public enum PropName implements Identified
    {
        /**
         * Ids run consecutively from 1. Each marker repeats the id of the property just above it
         * instead of taking a new one.
         */
        MESSAGE_TYPE(1),
        VENDOR(2),
        IDENTITY_NAME(3),
        MESSAGE_TIME(4),
        LIFETIME(5),
        SIGNATURE(6),
        SIGNATURE_SOURCE(7),
        SIGNATURE_TYPE(8),
        SIGNATURE_STRENGTH(9),
        SIGNATURE_VALUE(10),
        SOURCE_ID(11),
        SOURCE_ID_TYPE(12),
        TARGET_ID(13),
        TARGET_ID_TYPE(14),
        HOST_ID(15),
        HOST_ID_TYPE(16),
        HOST_ID_VALUE(17),
        HOST_NAME(18),
        HOST_TYPE(19),
        STATUS(20),
        STATUS_CODE(21),
        STATUS_DETAIL(22),
        ERROR_CODE(23),
        ERROR_DETAIL(24),
        SERVER_ERROR(25),
        BACK_OFFICE_ERROR(26),
        FEATURE(27),
        FEATURE_NAME(28),
        FEATURE_VERSION(29),
        FEATURE_COUNT(30),
        FEATURE_EXPIRATION(31),
        FEATURE_ISSUED(32),
        FEATURE_START(33),
        FEATURE_DATA(34),
        ACTIVATION(35),
        ACTIVATION_ID(36),
        ACTIVATION_COPIES(37),
        DESIRED_FEATURE(38),
        LAST_UPDATE_TIME(39),
        RENEW_INTERVAL(40),
        BORROW_INTERVAL(41),
        IDENTITY_TYPE(42),
        PUBLISHER_NAME(43),
        PUBLISHER_KEYS(44),
        SIGNER_CLASS(45),
        PUBLIC_KEY(46),
        PRIVATE_KEY(47),
        /**
         * Both markers repeat PRIVATE_KEY's 47. They come after it, so any scan in declaration
         * order meets the real property first.
         */
        MAX_PROP_PROTOCOL_1(47),
        MAX_PROP_RELEASE_1_0_0(47),
        SERVER(48),
        SERVER_INSTANCE(49),
        HOST_UUID(50),
        NEED_UUID(51),
        MACHINE_TYPE(52),
        VM_INFO(53),
        VENDOR_DICTIONARY(54),
        DICTIONARY_ENTRY(55),
        DICTIONARY_KEY(56),
        DICTIONARY_VALUE(57),
        SERVED(58),
        SERVED_FEATURE(59),
        FEATURE_MAX_COUNT(60),
        FEATURE_ID(61),
        FEATURE_HOST_ID(62),
        FEATURE_SERVER_HOST_ID(63),
        BACKUP_SOURCE_ID(64),
        BACKUP_SOURCE_ID_TYPE(65),
        SERVER_NAME(66),
        SERVER_PRIMARY_URI(67),
        SERVER_BACKUP_URI(68),
        SYNC_TIME(69),
        SYNC_UNITS(70),
        MAX_RECORDS(71),
        CLIENT(72),
        CLIENT_TYPE(73),
        CLIENT_NAME(74),
        SERVED_STATUS(75),
        REQUEST_HOST_ID(76),
        REQUEST_HOST_ID_VALID(77),
        CONCURRENT_FEATURE(78),
        DELETED_START(79),
        DELETED_END(80),
        DELETED_COUNT(81),
        /**
         * Protocol 2 ends at DELETED_COUNT, 81. The markers again follow the property whose id
         * they copy.
         */
        MAX_PROP_PROTOCOL_2(81),
        MAX_PROP_RELEASE_2_0_0(81),
        TEMPLATE_ID(82),
        EXPIRATION_DATE(83),
        COPIES(84),
        PUBLISHER_DATA(85),
        PRODUCT_ID(86),
        TRIAL_ID(87),
        PUB_CRITERION(88),
        PUB_DURATION(89),
        TRIAL_EXPIRATION(90),
        FORCE_RESPONSE(91),
        INCREMENTAL(92),
        BUFFER_RESPONSE(93),
        ONE_TIME_ACTIVATION(94),
        PARTIAL(95),
        BORROW_GRANULARITY(96),
        CLONE_SUSPECT(97),
        SIGNED_FEATURES(98),
        CONFIRMATION_NEEDED(99),
        RESET_BINDING(100),
        FEATURE_SELECTOR_DICTIONARY(101),
        INCLUDE_VENDOR_DICTIONARY(102),
        VENDOR_DICTIONARY_KEY(103),
        CERTIFICATE_SIG_TYPE(104),
        CERTIFICATE_SIG_STRENGTH(105),
        CERTIFICATE_CASE_SENSITIVE(106),
        NAMED_SCRIPT(107),
        SCRIPT_NAME(108),
        SCRIPT_TEXT(109),
        MAX_PROP_PROTOCOL_3(109),
        MAX_PROP_RELEASE_3_0_0(109),
        FNE_VERSION(110),
        FNE_VERSION_MAJOR(111),
        FNE_VERSION_MINOR(112),
        FNE_VERSION_MAINT(113),
        OVERAGE_ALLOWED(114),
        OVERAGE_FEATURE(115),
        METERED_FEATURE(116),
        FEATURE_METERED(117),
        LAST_CONSUMED_TIME(118),
        MAX_PROP_PROTOCOL_4(118),
        MAX_PROP_RELEASE_3_1_0(118),
        REQUESTOR_ID(119),
        ACQUISITION_ID(120),
        ENTERPRISE_ID(121),
        CORRELATION_ID(122),
        TRUSTED(123),
        REQUEST_OPERATION(124),
        ACTIVATION_SUMMARY_REQUIRED(125),
        METERED_SUMMARY_REQUIRED(126),
        ACTIVATION_SUMMARY(127),
        METERED_SUMMARY(128),
        SUMMARY_COUNT(129),
        SYNC_VERSION(130),
        OFFLINE(131),
        NEXT_SYNC_TIME(132),
        PREVIEW(133),
        LAST_UPDATE_MILLIS(134),
        BACKUP_SERVER_ID(135),
        RESTRICTED_ID_TYPES(136),
        CACHED_ID_TYPES(137),
        CACHING_DURATION(138),
        RESPONSE_REPLAY(139),
        TOLERANT_RATIO(140),
        TOLERANT_ELEMENT(141),
        TOLERANT_ELEMENT_ID(142),
        TOLERANT_ELEMENT_WEIGHT(143),
        TOLERANT_ELEMENT_VALUE(144),
        MAX_PROP_PROTOCOL_5(144),
        MAX_PROP_RELEASE_4_0_0(144),
        NOTIFICATION_COLLECTION(145),
        NOTIFICATION_ITEM(146),
        NOTIFICATION_PACKAGEID(147),
        NOTIFICATION_TO_PACKAGEID(148),
        NOTIFICATION_ID(149),
        NOTIFICATION_NAME(150),
        NOTIFICATION_TITLE(151),
        NOTIFICATION_DESCRIPTION(152),
        NOTIFICATION_DETAILS(153),
        NOTIFICATION_DETAILS_URL(154),
        NOTIFICATION_DOWNLOAD_TYPE(155),
        NOTIFICATION_DOWNLOAD_URL(156),
        NOTIFICATION_DOWNLOAD_SIZE(157),
        NOTIFICATION_CONTENT_TYPE(158),
        NOTIFICATION_COMMAND_LINE(159),
        NOTIFICATION_ELEV_REQ(160),
        NOTIFICATION_EXPIRE_DATE(161),
        NOTIFICATION_START_DATE(162),
        NOTIFICATION_MSG_SEV(163),
        NOTIFICATION_MSG_TYPE(164),
        NOTIFICATION_SECURITY_SIGNATURE(165),
        NOTIFICATION_SECURITY_TYPE(166),
        NOTIFICATION_TARGET_DIR(167),
        NOTIFICATION_PRODUCT_NAME(168),
        NOTIFICATION_VERSION_ID(169),
        NOTIFICATION_LANGUAGE_CODE(170),
        CLIENT_IDENTIFICATION(171),
        PRODUCT_IDENTIFICATION(172),
        PLATFORM(173),
        LANGUAGE(174),
        STATUS_LOG(175),
        STATUS_LOG_CODE(176),
        STATUS_LOG_ERROR(177),
        BINDING_GRACE_PERIOD_END(178),
        BINDING_BREAK_TYPE(179),
        REQUEST_ALL(180),
        /**
         * A property added below REQUEST_ALL would lie beyond every marker here, so it would
         * belong to no level shown.
         */
        MAX_PROP_PROTOCOL_6(180),
        MAX_PROP_RELEASE_2021_1_0(180);

        private final int id;

        PropName(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /**
         * This goes by name alone. Any constant whose name starts with MAX_PROP_ counts as a
         * marker, and findId will never return it.
         */
        public boolean isMarker()
        {
            return name().startsWith("MAX_PROP_");
        }

        /** Returns the property of the given id, or null (markers are never returned). */
        public static PropName findId(int id)
        {
            // Markers are skipped explicitly rather than relying on find(), which would return
            // whichever constant with the id is declared first.
            for (PropName p : values())
                if (p.id == id && !p.isMarker())
                    return p;
            return null;
        }
    }

    /** Type of a binary message (property MESSAGE_TYPE). */
    public enum PropMessageType implements Identified
    {
        /**
         * Ids start at 1, so findId(0) returns null.
         */
        ERROR(1), CAPABILITY_REQUEST(2), CAPABILITY_RESPONSE(3), SERVED_CAPABILITY_RESPONSE(4),
        SYNC_REQUEST(5), SYNC_MESSAGE(6), SYNC_ACKNOWLEDGMENT(7), LICENSE(8), LICENSE_TEMPLATE(9), TRIAL(10),
        ASR(11), PUBLISHER_IDENTITY(12), NOTIFICATIONS_REQUEST(13), NOTIFICATIONS_RESPONSE(14),
        CLIENT_REGISTRATION(15), STATUSLOG(16);

        private final int id;

        PropMessageType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropMessageType findId(int id)
        {
            return find(PropMessageType.class, id);
        }
    }

    /** Code of one entry of a status list. */
    public enum PropStatusCode implements Identified
    {
        /**
         * HOST_ID_INVALID (2) and INVALID_HOSTID (7) are separate codes with separate ids.
         */
        HOST_CREATE_FAILED(1), HOST_ID_INVALID(2), RIGHTS_ID_INVALID(3), ACTIVATION_ID_NOT_PERMITTED(4),
        SYNC_TIME_MISMATCH(5), INVALID_INSTANCE(6), INVALID_HOSTID(7);

        private final int id;

        PropStatusCode(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropStatusCode findId(int id)
        {
            return find(PropStatusCode.class, id);
        }
    }

    /** Units of a time value; SEQUENCE is a counter, not a time. */
    public enum PropTimeUnits implements Identified
    {
        /**
         * Ids start at 0 here, so findId(0) gives MICROSECONDS.
         */
        MICROSECONDS(0), MILLISECONDS(1), SECONDS(2), SEQUENCE(3);

        private final int id;

        PropTimeUnits(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropTimeUnits findId(int id)
        {
            return find(PropTimeUnits.class, id);
        }
    }

    /** Error reported by a back-office server. */
    public enum BackOfficeServerError implements Identified
    {
        /**
         * Ids 0 to 3 have the same names as in ErrorCode, but from 4 up the same id means
         * something else. Always convert with the right enum.
         */
        NONE(0), BAD_REQUEST(1), SIGNATURE_INVALID(2), SERVER_EXCEPTION(3), PRODUCT_PACKAGE_ID_INVALID(4),
        SERVER_CLIENT_ACTIVATION_ID_INVALID(5), SERVER_CLIENT_ALREADY_REGISTERED(6),
        UNKNOWN_SERVER_INSTANCE(7);

        private final int id;

        BackOfficeServerError(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static BackOfficeServerError findId(int id)
        {
            return find(BackOfficeServerError.class, id);
        }
    }

    /** Error reported by a licence server. */
    public enum ErrorCode implements Identified
    {
        NONE(0), BAD_REQUEST(1), SIGNATURE_INVALID(2), SERVER_EXCEPTION(3), HOST_ID_INVALID(4),
        FEATURE_NOT_FOUND(5), INSUFFICIENT_COUNT(6), SERVER_BUSY(7);

        private final int id;

        ErrorCode(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static ErrorCode findId(int id)
        {
            return find(ErrorCode.class, id);
        }
    }

    /** Kind of signature of a publisher identity. */
    public enum CryptoType implements Identified
    {
        /**
         * UNKNOWN is 0, so findId(0) returns it rather than null.
         */
        UNKNOWN(0), LICENSE_KEY(1), EC_DSA(2), RSA(3), CUSTOM(4);

        private final int id;

        CryptoType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static CryptoType findId(int id)
        {
            return find(CryptoType.class, id);
        }
    }

    /** RSA key size and digest of an RSA identity. */
    public enum CryptoStrengthRsa implements Identified
    {
        /**
         * The ids cannot be computed from size and digest. 512 has only two digests, so
         * RSA_1024_SHA1 is 2, not 3, and RSA_4096_SHA2_512 is 13. Map through findId or parse
         * only.
         */
        RSA_512_SHA1(0), RSA_512_SHA2_256(1), RSA_1024_SHA1(2), RSA_1024_SHA2_256(3), RSA_1024_SHA2_512(4),
        RSA_2048_SHA1(5), RSA_2048_SHA2_256(6), RSA_2048_SHA2_512(7), RSA_3072_SHA1(8), RSA_3072_SHA2_256(9),
        RSA_3072_SHA2_512(10), RSA_4096_SHA1(11), RSA_4096_SHA2_256(12), RSA_4096_SHA2_512(13);

        private final int id;

        CryptoStrengthRsa(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static CryptoStrengthRsa findId(int id)
        {
            return find(CryptoStrengthRsa.class, id);
        }

        /** Parses a name such as RSA_2048_SHA2_256, case and '-' / '_' ignored. */
        public static CryptoStrengthRsa parse(String name)
        {
            // Unlike the parse methods of HostIdType and MachineType, a null, blank or unknown
            // name throws here instead of giving null.
            CryptoStrengthRsa value = parseName(CryptoStrengthRsa.class, name);
            if (value == null)
                throw new IllegalArgumentException("Unknown RSA strength: " + name);
            return value;
        }
    }

    /** Curve size of an EC-DSA identity: 113, 163 and 239 bits. */
    public enum CryptoStrengthEcDsa implements Identified
    {
        LOW(0), MEDIUM(1), HIGH(2);

        private final int id;

        CryptoStrengthEcDsa(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static CryptoStrengthEcDsa findId(int id)
        {
            return find(CryptoStrengthEcDsa.class, id);
        }
    }

    /** Strength of a licence-key identity. */
    public enum CryptoStrengthLk implements Identified
    {
        STANDARD(0);

        private final int id;

        CryptoStrengthLk(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static CryptoStrengthLk findId(int id)
        {
            return find(CryptoStrengthLk.class, id);
        }
    }

    /** Kind of a host id. */
    public enum HostIdType implements Identified
    {
        /**
         * ANY is 0, so findId(0) gives ANY, not null. TOLERANT, 11, is the highest id.
         */
        ANY(0), STRING(1), ETHERNET(2), INTERNET(3), INTERNET6(4), VM_UUID(5), FLEXID9(6), FLEXID10(7),
        USER(8), CONTAINER_ID(9), PUBLISHER_DEFINED(10), TOLERANT(11);

        private final int id;

        HostIdType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static HostIdType findId(int id)
        {
            return find(HostIdType.class, id);
        }

        /** Parses a name, case and '-' / '_' ignored; null when unknown. */
        public static HostIdType parse(String name)
        {
            // Null for a null, blank or unknown name, so callers must handle that case.
            return parseName(HostIdType.class, name);
        }

        public static String toString(HostIdType value)
        {
            // Null stays null. Otherwise the result is the constant's name, which parse reads back
            // to the same constant.
            return value == null ? null : value.name();
        }
    }

    /** Kind of machine a client runs on. */
    public enum MachineType implements Identified
    {
        /**
         * findId(0) gives UNKNOWN, not null.
         */
        UNKNOWN(0), PHYSICAL(1), VIRTUAL(2);

        private final int id;

        MachineType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static MachineType findId(int id)
        {
            return find(MachineType.class, id);
        }

        /** Parses a name, case and '-' / '_' ignored; null when unknown. */
        public static MachineType parse(String name)
        {
            // Null for a null, blank or unknown name. "virtual" and " Virtual " both find VIRTUAL.
            return parseName(MachineType.class, name);
        }

        public static String toString(MachineType value)
        {
            // Null stays null. A non-null value round-trips through parse.
            return value == null ? null : value.name();
        }
    }

    /** Granularity of a borrow interval. */
    public enum ExpirationUnits implements Identified
    {
        /**
         * Ids grow with the size of the unit, SECOND 0 up to DAY 3. Only findId maps an id back to
         * a unit.
         */
        SECOND(0), MINUTE(1), HOUR(2), DAY(3);

        private final int id;

        ExpirationUnits(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static ExpirationUnits findId(int id)
        {
            return find(ExpirationUnits.class, id);
        }
    }

    /** Role of a licence server in a failover pair. */
    public enum FailOverRole implements Identified
    {
        /**
         * NONE is 0, so findId(0) returns NONE rather than null.
         */
        NONE(0), MAIN(1), BACKUP(2);

        private final int id;

        FailOverRole(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static FailOverRole findId(int id)
        {
            return find(FailOverRole.class, id);
        }
    }

    /** How a broken binding is treated. */
    public enum BindingBreakType implements Identified
    {
        /**
         * HARD is 0, so findId(0) returns HARD.
         */
        HARD(0), SOFT(1);

        private final int id;

        BindingBreakType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static BindingBreakType findId(int id)
        {
            return find(BindingBreakType.class, id);
        }
    }

    /** Signature kind of a certificate-based identity. */
    public enum PropCertificateSigType implements Identified
    {
        /**
         * LK is 0, so findId(0) returns LK.
         */
        LK(0), SIGN(1), SIGN2(2);

        private final int id;

        PropCertificateSigType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropCertificateSigType findId(int id)
        {
            return find(PropCertificateSigType.class, id);
        }
    }

    /** When a publisher-defined trial may be used. */
    public enum PropPubCriterion implements Identified
    {
        /**
         * LOCAL_ONCE is 0, so findId(0) returns it.
         */
        LOCAL_ONCE(0), LOCAL_ALWAYS(1);

        private final int id;

        PropPubCriterion(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropPubCriterion findId(int id)
        {
            return find(PropPubCriterion.class, id);
        }
    }

    /** State of a served client. */
    public enum PropServedStatus implements Identified
    {
        /**
         * ONE_TIME_ACTIVATION here is id 4. The PropName constant with the same name is id 94, and
         * the two enums are unrelated.
         */
        NORMAL(0), RETURNED(1), EXPIRED(2), DROPPED(3), ONE_TIME_ACTIVATION(4);

        private final int id;

        PropServedStatus(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropServedStatus findId(int id)
        {
            return find(PropServedStatus.class, id);
        }
    }

    /** Who made a signature. */
    public enum PropSigSource implements Identified
    {
        /**
         * BACK_OFFICE is 0, so findId(0) returns it.
         */
        BACK_OFFICE(0), SERVER(1), CLIENT(2);

        private final int id;

        PropSigSource(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static PropSigSource findId(int id)
        {
            return find(PropSigSource.class, id);
        }
    }

    /** Operation of a capability request. */
    public enum RequestOperation implements Identified
    {
        /**
         * PREVIEW here is id 3, while PropName.PREVIEW is 133. The name matches but the enums and
         * ids do not.
         */
        REQUEST(0), REPORT(1), UNDO(2), PREVIEW(3);

        private final int id;

        RequestOperation(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static RequestOperation findId(int id)
        {
            return find(RequestOperation.class, id);
        }
    }

    /** Format of a sync message. */
    public enum SyncVersion implements Identified
    {
        /**
         * CLASSIC is 0, so findId(0) gives CLASSIC, not null.
         */
        CLASSIC(0), CMS(1);

        private final int id;

        SyncVersion(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** Returns the constant of the given id, or null. */
        public static SyncVersion findId(int id)
        {
            return find(SyncVersion.class, id);
        }
    }
}
