package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.db.DbContext;
import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.exceptions.ServiceBusyException;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.ReservationService;
import com.tellenix.glservice.interfaces.licensing.LicensingReservationLocking;
import com.tellenix.glservice.interfaces.licensing.LicensingReservations;
import com.tellenix.glservice.interfaces.licensing.ResponseLoader;
import com.tellenix.glservice.interfaces.PartitioningService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceCapabilityData;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.RecordLogger;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class CapabilityResponseTransaction {

    private static final FormatLogger logger;

    @Autowired
    private DbService dbService;
    @Autowired
    private ReservationService reservationService;
    @Autowired
    private ResponseLoader loader;
    @Autowired
    private LicensingReservations licReservations;
    private PartitioningService partitioningService;
    @Autowired
    @Qualifier("reslock")
    private LicensingReservationLocking licReservationLocker;
    private static final String[] STRINGS;

    // Decodes the message table, then creates the logger
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = ")\u001dX\u0008tO('\u001f],jTb\u001d\u0018L#gIs<\u0014";
        int packedLength = ")\u001dX\u0008tO('\u001f],jTb\u001d\u0018L#gIs<\u0014"
                .length();
        char chunkLength = '\u0017';
        int pos = -1;
        outer:
        while (true) {
            int seed = 123;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                STRINGS = decoded;
                                logger = FormatLogger.getLogger(CapabilityResponseTransaction.class);
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "\u0008<y)Un\u0009\r1i\u0007hzA\u00063o)UnH\u001d3,1z\rEuK\u0006$sLUyT\u001f?d\u001fB<P\u0006$bLUyT\n\"|\rSuH\u0001#*\u001cUsD\n#y\u0009C&\u0007\u0014-\u0013\u000c1z\rEuK\u0006$sLUyT\u001f?d\u001fB!,1z\rEuK\u0006$sLUyT\u001f?d\u001fB<W\u001d?i\u0009ToB\u000bj*\u0017Z\u001d#1y\u0018\u0007~F\u000c;*\u0003AzN\u000c5*\u000fHrI\n3~\u0005Hr\u001dO\n\u000b%x\rSuH\u0001\u001dy\n\u000b%x\rSuH\u0001\u001dy\u0017\u0008<y)Un\u0009\u001d5y\u0009UjF\u001b9e\u0002T^R\u001c)\u0018,1z\rEuK\u0006$sLUyT\u001f?d\u001fB&\u0007\u0014`w\u001c\u0008<y)Un\u0009\u001a>o\u0014WyD\u001b5n!BoT\u000e7o8^lB";
                                packedLength = "\u0008<y)Un\u0009\r1i\u0007hzA\u00063o)UnH\u001d3,1z\rEuK\u0006$sLUyT\u001f?d\u001fB<P\u0006$bLUyT\n\"|\rSuH\u0001#*\u001cUsD\n#y\u0009C&\u0007\u0014-\u0013\u000c1z\rEuK\u0006$sLUyT\u001f?d\u001fB!,1z\rEuK\u0006$sLUyT\u001f?d\u001fB<W\u001d?i\u0009ToB\u000bj*\u0017Z\u001d#1y\u0018\u0007~F\u000c;*\u0003AzN\u000c5*\u000fHrI\n3~\u0005Hr\u001dO\n\u000b%x\rSuH\u0001\u001dy\n\u000b%x\rSuH\u0001\u001dy\u0017\u0008<y)Un\u0009\u001d5y\u0009UjF\u001b9e\u0002T^R\u001c)\u0018,1z\rEuK\u0006$sLUyT\u001f?d\u001fB&\u0007\u0014`w\u001c\u0008<y)Un\u0009\u001a>o\u0014WyD\u001b5n!BoT\u000e7o8^lB"
                                        .length();
                                chunkLength = '\u0016';
                                pos = -1;
                                break;
                        }
                        seed = 90;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 80;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 125;
                            break;
                    }
                    chars[index] = (char) (current ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    @Autowired
    public void setPartitioningService(PartitioningService partitioningService)
    {
        this.partitioningService = partitioningService;
    }

    @LicensingTransaction
    public boolean processCapabilityResponse(GlsServerInstance instance, Record.PropertyMap responseData, StatusList statusList) throws FlxException {
        if (instance.getLastReservationTime()!=0L) {
            try {
                if (!licReservations.tryLock(instance))
                    throw new ServiceBusyException(STRINGS[8]);
                final Stopwatch sw = Stopwatch.createStarted();
                boolean confirmationRequestRequired = createCapResponse(instance, responseData, statusList);
                logger.structLicensing(STRINGS[2], new Object[]{STRINGS[7], sw.elapsed(TimeUnit.MILLISECONDS)});
                return confirmationRequestRequired;
            } finally {
                // trying to unlock reservation regardless of exit
                licReservationLocker.unlock(instance);
            }
        } else {
            final Stopwatch sw = Stopwatch.createStarted();
            boolean confirmationRequestRequired = createCapResponse(instance, responseData, statusList);
            logger.structLicensing(STRINGS[4], new Object[]{STRINGS[6], sw.elapsed(TimeUnit.MILLISECONDS)});
            return confirmationRequestRequired;
        }
    }

    @LicensingTransaction
    public GlsServerInstance updateLastTimeConnectedToBO(GlsServerInstance inst) {
        GlsServerInstanceCapabilityData capData = inst.getCapabilityData();
        if (capData!=null) {
            capData.setLastBackOfficeConnection(dbService.getCurrentTime());
            logger.trace(STRINGS[5] + capData.getLastBackOfficeConnection().toDate());
            inst = dbService.saveServerInstance(inst);
        }
        return inst;
    }

    private boolean createCapResponse(GlsServerInstance inst, Record.PropertyMap responseData, StatusList statusList) throws FlxException {
        final DbContext dbContext = new DbContext(dbService, reservationService, partitioningService);
        statusList.clear();

        // Error record is a valid record type but we treat it as error condition
        if (responseData.isMessageType(SharedConstants.PropMessageType.ERROR)) {
            ErrorRecord errRec = new ErrorRecord(responseData);
            throw new FlxException(STRINGS[1], new Object[]{errRec.getMessages()});
        }

        if (!responseData.isMessageType(SharedConstants.PropMessageType.CAPABILITY_RESPONSE))
            throw new FlxException(STRINGS[10], new Object[]{responseData.getMessageType()});

        if (logger.isTraceEnabled())
            logger.fmtTrace(STRINGS[9], new Object[]{responseData.toString(Record.PrintMode.PRETTY)});
        // Check the envelope signature with the back-office signer
        final Signer backOfficeSigner = dbService.getSignerFactory(inst).getSigner(SignerFactory.SignatureType.BACK_OFFICE);
        CapabilityResponseRecord capabilityResponseRecord = new CapabilityResponseRecord(responseData, backOfficeSigner, null);
        if (!capabilityResponseRecord.isEnvelopeSignatureValid())
            throw new FlxException(STRINGS[0]);
        RecordLogger.log(logger, capabilityResponseRecord);    // Logging

        // Load reservation entries from response
        Timestamp timestamp = dbService.getCurrentTime();
        inst = loader.loadResponse(inst, capabilityResponseRecord, backOfficeSigner,
                new Timestamp(timestamp.getMilliseconds(), SharedConstants.PropTimeUnits.MILLISECONDS), loader.defaultOutcome());

        // Copy status to method parameter
        statusList.addAll(capabilityResponseRecord.getStatusList().getAll());
        boolean confirmationRequestRequired = capabilityResponseRecord.isConfirmationRequestNeeded();

        // Validate reservation entries
        if (inst.getLastReservationTime()!=0L)
            licReservations.validateReservations(inst, STRINGS[3], dbContext);

        // Save instance and reservations
        dbContext.addInstance(inst);
        dbContext.commit();

        return confirmationRequestRequired;
    }
}
