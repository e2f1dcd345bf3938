package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A record the tools edit and write back: its messages can be re-signed for another identity.
 */
public class XmlRecord extends Record
{
    /**
     * Re-signs every map that carries signatures, nested maps first: each signature source found
     * is signed again by the signer of that source when one is given (a null signer leaves that
     * source's signatures as they are).  A message without any signature is signed by the first
     * given signer that holds its private key.
     */
    public void updateSignatures(Signer backOffice, Signer clientServer, Signer client, boolean replaceSameSource)
        throws FlxException
    {
        Signer[] signers = { backOffice, clientServer, client };
        for (PropertyMap map : records)
        {
            if (!update(map, signers, replaceSameSource))
                for (Signer signer : signers)
                    if (signer != null && signer.canSign())
                    {
                        signer.sign(map, replaceSameSource);
                        break;
                    }
        }
    }

    /** Re-signs a map and the maps in it; false if the map itself has no signature. */
    private static boolean update(PropertyMap map, Signer[] signers, boolean replaceSameSource) throws FlxException
    {
        for (List<Property> list : map.getAll())
            for (Property p : list)
                if (p.getName() != PropName.SIGNATURE)
                    for (Object v : p.getValue() instanceof Object[] ? (Object[]) p.getValue() : new Object[] { p.getValue() })
                        if (v instanceof PropertyMap)
                            update((PropertyMap) v, signers, replaceSameSource);
        Set<Integer> sources = new LinkedHashSet<Integer>();
        for (PropertyMap signature : map.getStructValues(PropName.SIGNATURE))
            sources.add(signature.getIntValue(PropName.SIGNATURE_SOURCE));
        for (Integer source : new ArrayList<Integer>(sources))
            for (Signer signer : signers)
                if (signer != null && signer.getSource().getId() == source)
                    signer.sign(map, replaceSameSource);
        return !sources.isEmpty();
    }
}
